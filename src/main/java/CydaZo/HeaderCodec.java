package CydaZo;

import java.math.BigInteger;
import java.util.Arrays;

/** A header holding one INTEGER. */
class HeaderCodec extends EncodedElement {

    long value;

    public HeaderCodec() { tag = 2; }

    @Override
    public void encode(WriteBuffer bb) {
        Asn1Value.of(tag, value).writeTo(bb);
    }

    @Override
    protected int decodeContent(byte[] bytes, int offset) {
        if (offset + length > bytes.length) return offset;
        value = new BigInteger(Arrays.copyOfRange(bytes, offset, offset + length)).longValue();
        return decodeRest(bytes, offset + length);
    }
}
