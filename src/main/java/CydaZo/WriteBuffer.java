package CydaZo;

import java.io.ByteArrayOutputStream;

/**
 * Bytes being DER-encoded; wrap puts a tag and length in front of everything written so far.
 */
class WriteBuffer {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(byte[] bytes) {
        out.writeBytes(bytes);
    }

    public void wrap(int tag) {
        byte[] content = out.toByteArray();
        int length = content.length;
        out.reset();
        out.write(tag);
        // Short form below 128; else 0x80 plus the count of big-endian length bytes that follow.
        if (length < 128) {
            out.write(length);
        } else {
            int count = length < 0x100 ? 1 : length < 0x10000 ? 2 : length < 0x1000000 ? 3 : 4;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write(length >> (8 * i));
            }
        }
        out.writeBytes(content);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
