package CydaZo;

/**
 * Decryption is refused here: decrypt always throws and decodes nothing. OAuthRedirectServer's hidden
 * certificate is therefore never decoded, and the redirect server runs without it.
 */
public class CipherUtil
{
  public static byte[] decrypt(byte[] key, String text)
    throws CryptoException
  {
    throw new CryptoException("Decryption is refused.");
  }
}
