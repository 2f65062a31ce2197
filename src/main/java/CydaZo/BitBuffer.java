/*
 * Packs variable-width bit fields into a growable byte array, least significant bit first, and
 * lets a reader drain the bytes in order. writeBits gathers bits in an int and stores them two
 * bytes at a time. flushBits stores what is left over. readBytes copies from readPos up to
 * writePos and rewinds both to zero once the reader catches up.
 */
package CydaZo;

public class BitBuffer {

    protected byte[] buffer;
    int readPos;
    int writePos;

    /**
     * Set 20 below the array length; writeBits grows the array only once writePos passes this
     * mark.
     */
    int flushLimit;

    int bitBuffer;
    int bitCount;

    public BitBuffer() {
        buffer = new byte[33048 + 20];
        flushLimit = buffer.length - 20;
    }

    public void reset() {
        readPos = 0;
        writePos = 0;
        bitBuffer = 0;
        bitCount = 0;
    }

    public void grow() {
        byte[] buff = new byte[buffer.length * 2];
        System.arraycopy(buffer, 0, buff, 0, buffer.length);
        buffer = buff;
        flushLimit = buffer.length - 20;
    }

    public void flushBits() {
        if (writePos == buffer.length) {
            grow();
        }
        if (bitCount > 0) {
            buffer[writePos++] = (byte) bitBuffer;
        }
        if (bitCount > 8) {
            buffer[writePos++] = (byte) (bitBuffer >> 8);
        }
        bitBuffer = 0;
        bitCount = 0;
    }

    public void writeBits(int data, int length) {
        // The caller must mask data to length bits, since higher bits would corrupt later fields.
        bitBuffer |= (data << bitCount);
        bitCount += length;

        // Example: writeBits(5, 3) then writeBits(0x1FFF, 13) leaves bitBuffer at 0xFFFD with 16
        // bits, which is stored as byte 0xFD and then byte 0xFF, low byte first.
        if (bitCount >= 16) {
            if (writePos > flushLimit) {
                grow();
            }
            buffer[writePos++] = (byte) bitBuffer;
            buffer[writePos++] = (byte) (bitBuffer >> 8);
            bitBuffer >>>= 16;
            bitCount -= 16;
        }
    }

    public boolean isEmpty() {
        return writePos == 0;
    }

    public int readBytes(byte[] buff, int offset, int length) {
        // AUTO FLUSH BIT ENTRIES
        if (bitCount >= 8) {
            buffer[writePos++] = (byte) bitBuffer;
            bitBuffer >>>= 8;
            bitCount -= 8;
        }

        // CALCULATE THE READ LENGTH VALUE
        int len = Math.min(length, writePos - readPos);

        // TRANSFER THE AVAILABLE DATA
        System.arraycopy(buffer, readPos, buff, offset, len);
        readPos += len;

        // FREE MEMORY FOR WRITE (RESET POSITION)
        if (readPos == writePos) {
            // Rewinding lets later writes reuse the array from the start instead of growing it.
            writePos = 0;
            readPos = 0;
        }

        return len;
    }
}
