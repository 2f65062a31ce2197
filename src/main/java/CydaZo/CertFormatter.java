package CydaZo;

import java.security.cert.X509Certificate;

/**
 * One-line text of a certificate for the log.
 */
class CertFormatter {
   static String describe(X509Certificate cert) {
      return "Subject: " + cert.getSubjectX500Principal().getName() + "; Issuer: "
            + cert.getIssuerX500Principal().getName() + "; Valid: " + cert.getNotBefore() + " to " + cert.getNotAfter();
   }
}
