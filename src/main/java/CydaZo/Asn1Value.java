package CydaZo;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A DER element taken whole: its one-byte tag and its content bytes. A value made with tag 0
 * parses any tag; one made with a tag parses only that tag.
 */
class Asn1Value {

    int tag;
    byte[] content = new byte[0];
    boolean valid;

    Asn1Value() {
    }

    Asn1Value(int tag, byte[] content) {
        this.tag = tag;
        this.content = content;
    }

    /** An INTEGER-like value (INTEGER 2, ENUMERATED 10) in minimal two's complement. */
    public static Asn1Value of(int tag, long number) {
        return new Asn1Value(tag, BigInteger.valueOf(number).toByteArray());
    }

    /** Decodes one encoded element; null when there is none. */
    public static Asn1Value from(byte[] encoded) {
        if (encoded == null) {
            return null;
        }
        Asn1Value value = new Asn1Value();
        value.parse(encoded, 0);
        return value.valid ? value : null;
    }

    public long toLong() {
        return new BigInteger(content).longValue();
    }

    public byte[] encode() {
        WriteBuffer buffer = new WriteBuffer();
        buffer.write(content);
        buffer.wrap(tag);
        return buffer.toByteArray();
    }

    public void writeTo(WriteBuffer buffer) {
        buffer.write(encode());
    }

    /** Returns the offset after the element, or offset itself (and valid false) when it is cut or of another tag. */
    public int parse(byte[] buffer, int offset) {
        int[] header = header(buffer, offset);
        valid = header != null && header[1] + header[2] <= buffer.length && (tag == 0 || tag == header[0]);
        if (!valid) {
            return offset;
        }
        tag = header[0];
        content = Arrays.copyOfRange(buffer, header[1], header[1] + header[2]);
        return header[1] + header[2];
    }

    /**
     * Reads a tag and a DER length (short or long form) at offset: {tag, content offset, content
     * length}, or null when the bytes end first.
     */
    static int[] header(byte[] bytes, int offset) {
        if (offset + 2 > bytes.length) {
            return null;
        }
        int length = bytes[offset + 1] & 0xff;
        int start = offset + 2;
        if (length > 0x7f) {
            int count = length & 0x7f;
            if (start + count > bytes.length) {
                return null;
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = length << 8 | (bytes[start++] & 0xff);
            }
        }
        return new int[] { bytes[offset] & 0xff, start, length };
    }
}
