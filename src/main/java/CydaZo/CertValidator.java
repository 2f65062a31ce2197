package CydaZo;

/**
 * Checks a server's certificate chain; trust[0] tells whether it was accepted.
 */
public interface CertValidator {
   void validate(TaskLog log, byte[] certData, Object connectedSocket, boolean[] trust);

   boolean isEnabled();
}
