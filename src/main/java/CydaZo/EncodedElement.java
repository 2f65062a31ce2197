package CydaZo;

/**
 * A DER element that encodes itself and decodes in stages. decode returns the offset reached and
 * leaves complete false when the bytes run out, so the caller can call again from there with more.
 */
abstract class EncodedElement {

    int tag;
    boolean complete;
    // Content length, once the tag and length have been read.
    int length = -1;

    public abstract void encode(WriteBuffer bb) throws EncodeException;

    public int decode(byte[] bytes, int offset) {
        if (complete) {
            return offset;
        }
        if (length < 0) {
            int[] header = Asn1Value.header(bytes, offset);
            if (header == null) {
                return offset;
            }
            if (header[0] != tag) {
                throw new IllegalArgumentException("Expected tag " + tag + " at offset " + offset + " but found " + header[0]);
            }
            length = header[2];
            offset = header[1];
        }
        return decodeContent(bytes, offset);
    }

    protected abstract int decodeContent(byte[] bytes, int offset);

    /** Called once the content is read: marks the element complete. */
    protected int decodeRest(byte[] bytes, int offset) {
        complete = true;
        return offset;
    }
}
