/*
 * Checks a server certificate chain, given as encoded bytes, against the first X.509 trust manager
 * built from a key store, writes the verdict to trust[0], logs it, and throws when the chain is
 * rejected. In ChainAndHostname and None modes, with an extended trust manager and a reachable SSL
 * socket, the socket is passed so hostname checks apply. HTTPS endpoint identification is turned
 * on just for that check when the socket had none. In None mode a failed check is still accepted.
 */
package CydaZo;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class PlatformCertValidator implements CertValidator {
   /**
    * A cipher-suite value matching any of these group names maps to the auth type "UNKNOWN".
    */
   private static final String[] supportedGroupNames = new String[] { 
         "ecdhe_secp256r1", 
         "ecdhe_secp384r1", 
         "ecdhe_secp521r1",
         "ecdhe_x25519", 
         "ecdhe_x448", 
         "ffdhe_2048", 
         "ffdhe_3072", 
         "ffdhe_4096",
         "ffdhe_6144", 
         "ffdhe_8192"  
         };
   /**
    * Null when no X.509 trust manager was found; validate then returns without touching trust.
    */
   private X509TrustManager trustManager;
   private ValidationMode validationMode;

   public PlatformCertValidator(KeyStore trustStore, ValidationMode validationMode) throws KeyStoreException {
      this.validationMode = validationMode;
      // A missing algorithm leaves trustManager null, while a KeyStoreException from init
      // propagates to the caller.
      try {
         TrustManagerFactory tmf = TrustManagerFactory.getInstance("X.509");
         tmf.init(trustStore);
         // Only the first X509TrustManager the factory returns is used.
         for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
               trustManager = (X509TrustManager)tm;
               break;
            }
         }
      }
      catch (NoSuchAlgorithmException e) {
         // if X509 can't be found we can't validate.
      }
   }

   /**
    * trust is a one-element out parameter; only trust[0] is written.
    */
   @Override
   public void validate(TaskLog log, byte[] certData, Object connectedSocket, boolean[] trust) {
      if (trustManager == null) {
         return;
      }

      String cipherSuite = CertUtils.getCipherSuite(connectedSocket);
      CertificateException exception = null;
      X509Certificate[] chain = null;

      SSLSocket sock = null;
      boolean useDefaultHostname = false;

      try {
          ByteArrayInputStream is = new ByteArrayInputStream(certData);
          CertificateFactory cf = CertificateFactory.getInstance("X.509");
          chain = cf.generateCertificates(is).toArray(new X509Certificate[]{});

          sock = getSocket(connectedSocket);
          // Translates the key-exchange name into the auth type string that checkServerTrusted
          // takes.
          String authType = mapCipherSuite(cipherSuite);
 
          // check if this is an extended trust manager (whether we can apply SSLParameters)
          if (sock != null && 
              (validationMode == ValidationMode.ChainAndHostname || validationMode == ValidationMode.None) &&
              trustManager instanceof X509ExtendedTrustManager) {
             // if the socket has no endpoint identification set, enable HTTPS hostname
             // checking for this validation and flag it for reset afterwards
             useDefaultHostname = PropertyUtils.isEmpty(sock.getSSLParameters().getEndpointIdentificationAlgorithm());
             // useDefaultHostname also tells the finally block to reset the socket.
             if (useDefaultHostname) {
                SSLParameters defaultParms = new SSLParameters();
                defaultParms.setEndpointIdentificationAlgorithm("HTTPS"); 
                sock.setSSLParameters(defaultParms);
             }
             ((X509ExtendedTrustManager)trustManager).checkServerTrusted(
                   chain, 
                   authType, 
                   sock);
          } else {
             // Without a socket, or in other modes, only the chain is checked, not the hostname.
             trustManager.checkServerTrusted(chain, authType);
          }
          trust[0] = true;
       }
       catch (CertificateException e) {
          // In None mode a rejected chain is still reported as trusted, so no exception is thrown
          // below.
          exception = e;

          // the certificate is still accepted when running in None mode
          trust[0] = (validationMode == ValidationMode.None);
       }
       finally {
          // Runs on success and failure alike, replacing the socket's parameters with a fresh set
          // whose endpoint identification is empty.
          if (useDefaultHostname) {
             // reset to default parameters without endpoint identification
             SSLParameters emptyParms = new SSLParameters();
             emptyParms.setEndpointIdentificationAlgorithm(""); // unsets
             sock.setSSLParameters(emptyParms);
          }
       }

       logValidation(log, exception, trust[0], chain, certData);
       // Only an actual rejection throws; the CertificateException is wrapped in an unchecked
       // exception.
       if (!trust[0] && exception != null) {
          throw new RuntimeException(exception);
       }
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   /**
    * Any other connection type yields null, which routes validation to the chain-only check.
    */
   private static SSLSocket getSocket(Object conn) {
      if (conn instanceof SocketWrapper) {
         return ((SocketWrapper)conn).getSslSocket();
      }
      else if (conn instanceof SocketSource) {
         return ((SocketSource)conn).getSslSocket();
      }
      return null;
   }

   private void logValidation(TaskLog log, Exception e, boolean passed, X509Certificate[] certs, byte[] certData) {
      if (log == null) return;
      // Logs on failure at level 2, or on any outcome at level 4; && binds tighter than ||.
      boolean shouldLog = e != null && log.isLogging(2, LogCategory.PLATFORM) || 
            log.isLogging(4, LogCategory.PLATFORM);

      if (shouldLog) {
         log.log(2, LogCategory.PLATFORM, "Platform SSL validation mode is {0}.", validationMode);

         if (e != null) {
            log.log(2, LogCategory.PLATFORM, "Platform SSL validation complete. Accepted: {0}", Boolean.valueOf(passed));
            log.logException(2, LogCategory.PLATFORM, e);

            if (certs != null) {
               for (X509Certificate x509 : certs) {
                  log.log(2, LogCategory.PLATFORM, "Server certificate: [{0}]", CertFormatter.describe(x509));
               }
            }

            // A passed check that still carries an exception means the failure was overridden.
            if (passed)
               log.log(2, LogCategory.PLATFORM, "Validation failure ignored by SSLServerCert=* or PlatformSSLValidatorMode=None.");
         } 
         else {
            log.log(4, LogCategory.PLATFORM, "Platform SSL validation complete. Accepted: {0}", Boolean.valueOf(passed));
         }

         try {
            log.log(4, LogCategory.PLATFORM, "Certificate chain: [{0}]", PropertyUtils.encodeBytes(certData));
         }
         catch (ChainEncodingException e1) {
            // the chain is only logged when it can be encoded
         }
      }
   }

   /**
    * Empty input is returned as is, and names not listed pass through unchanged. Example: "ECDH
    * Ephemeral RSA" becomes "ECDHE_RSA" and "ffdhe_2048" becomes "UNKNOWN".
    */
   private String mapCipherSuite(String cipherSuite) {
      if (PropertyUtils.isEmpty(cipherSuite)) return cipherSuite;
      if (PropertyUtils.contains(supportedGroupNames, cipherSuite, false)) {
         return "UNKNOWN";
      }

      if (cipherSuite.equals("ECDH Ephemeral ECDSA")) {
         return "ECDHE_ECDSA";
      }
      if (cipherSuite.equals("ECDH Ephemeral RSA")) {
         return "ECDHE_RSA";
      }
      if (cipherSuite.equals("ECDH Anonymous")) {
         return "ECDH_anon";
      }
      if (cipherSuite.equals("DH")) {
         return "DH_RSA";
      }
      if (cipherSuite.equals("DH Ephemeral")) {
         return "DHE_RSA";
      }
      if (cipherSuite.equals("ECDH")) {
         return "ECDH_ECDSA";
      }
      if (cipherSuite.equals("DH Anonymous")) {
         return "DH_anon";
      }

      return cipherSuite;
   }
}
