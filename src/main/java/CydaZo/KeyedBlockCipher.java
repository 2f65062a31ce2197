/*
 * Block cipher whose key is expanded once, in the constructor, into a 32-entry round-key table;
 * initState then applies that table to the current block.
 */
package CydaZo;

class KeyedBlockCipher extends BlockCipherBase {
    private int[] roundKeys;

    KeyedBlockCipher(byte[] key, byte[] iv, int padding, int padSize, int order) {
        super(iv, 8, 8, padding, padSize, order);
        this.roundKeys = new int[32];
        CipherCore.expandKey(key, 0, this.roundKeys);
        this.keySet = true;
        this.ivSet = true;
    }

    @Override
    protected void initState() throws Exception {
        CipherCore.applyKey(this.block, this.roundKeys);
    }
}
