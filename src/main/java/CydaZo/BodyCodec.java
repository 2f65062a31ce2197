package CydaZo;

import java.util.Arrays;

/** A body holding one OCTET STRING. */
class BodyCodec extends EncodedElement {

    byte[] value;

    public BodyCodec() { tag = 4; }

    @Override
    public void encode(WriteBuffer bb) throws EncodeException {
        if (value == null) throw new EncodeException("The body has no value to encode.");
        new Asn1Value(tag, value).writeTo(bb);
    }

    @Override
    protected int decodeContent(byte[] bytes, int offset) {
        if (offset + length > bytes.length) return offset;
        value = Arrays.copyOfRange(bytes, offset, offset + length);
        return decodeRest(bytes, offset + length);
    }
}
