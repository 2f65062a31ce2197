package CydaZo;

import java.util.Arrays;

/**
 * Base of the keystream ciphers: data is XORed with the keystream block in state, and processBlock
 * makes the next one when it is used up. By default that is output feedback: initState encrypts
 * block (starting as the IV) in place and the result is the keystream. Encrypting and decrypting
 * are the same transform. The flags are set by the subclasses as they are set up.
 */
abstract class BlockCipherBase {
    protected byte[] block;
    protected byte[] state;
    protected boolean initialized;
    protected boolean enabled;
    protected boolean buffered;
    protected boolean keySet;
    protected boolean ivSet;
    private int used;

    /** The last three settings belong to the subclass; the base needs the IV and the block size. */
    BlockCipherBase(byte[] iv, int blockSize, int ivSize, int first, int second, int third) {
        this.block = Arrays.copyOf(iv, blockSize);
        this.state = new byte[blockSize];
        this.used = blockSize;
    }

    protected void processBlock() throws Exception {
        initState();
        System.arraycopy(block, 0, state, 0, state.length);
    }

    /** Encrypts block in place; block ciphers override it. */
    protected void initState() throws Exception {
    }

    public byte[] transform(byte[] data, int offset, int count) throws Exception {
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            if (used == state.length) {
                processBlock();
                used = 0;
            }
            out[i] = (byte) (data[offset + i] ^ state[used++]);
        }
        return out;
    }
}
