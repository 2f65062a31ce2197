package CydaZo;

/**
 * Bytes could not be encoded as text.
 */
public class ChainEncodingException extends RuntimeException {
   public ChainEncodingException(String message) {
      super(message);
   }
}
