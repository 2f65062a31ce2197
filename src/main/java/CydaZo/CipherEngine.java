package CydaZo;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ChaCha20 (RFC 8439) keystream through the JDK's cipher: 64-byte blocks from a 32-byte key, a
 * 12-byte nonce and a block counter.
 */
class CipherEngine
{
  private static final byte[] zeros = new byte[64];
  private Cipher cipher;

  /** ChaCha20 takes no flags; the counter is the 32-bit number of the first block. */
  void init(byte[] key, byte[] nonce, long counter, int flags)
  {
    try {
      this.cipher = Cipher.getInstance("ChaCha20");
      this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"),
        new ChaCha20ParameterSpec(nonce, (int) counter));
    }
    catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Writes the next keystream block into state. */
  void transform(byte[] state)
    throws GeneralSecurityException
  {
    this.cipher.update(zeros, 0, 64, state, 0);
  }
}
