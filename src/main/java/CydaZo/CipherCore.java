package CydaZo;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES (FIPS 46-3) in the encrypt direction: the key schedule gives 16 round keys of 48 bits, held as
 * 32 words. The work is BouncyCastle's.
 */
class CipherCore extends DESEngine {
    private static final CipherCore core = new CipherCore();

    /** Expands the 8 key bytes at offset into the 32 round-key words. */
    static void expandKey(byte[] key, int offset, int[] roundKeys) {
        int[] words = core.generateWorkingKey(true, Arrays.copyOfRange(key, offset, offset + 8));
        System.arraycopy(words, 0, roundKeys, 0, 32);
    }

    /** Encrypts the 8-byte block in place. */
    static void applyKey(byte[] block, int[] roundKeys) {
        core.desFunc(roundKeys, block, 0, block, 0);
    }
}
