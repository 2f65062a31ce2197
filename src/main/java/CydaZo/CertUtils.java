package CydaZo;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Facts about the connection a certificate came over.
 */
class CertUtils {
   /**
    * The key exchange of the connection's handshake as the JDK's trust manager names it (e.g.
    * "ECDHE_RSA"); "UNKNOWN" when there is no handshake or the suite does not name one (TLS 1.3).
    */
   static String getCipherSuite(Object connectedSocket) {
      SSLSocket socket = connectedSocket instanceof SocketSource ? ((SocketSource)connectedSocket).getSslSocket() : null;
      SSLSession session = socket == null ? null : socket.getHandshakeSession();
      if (session == null) return "UNKNOWN";
      // e.g. TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
      String suite = session.getCipherSuite();
      int end = suite.indexOf("_WITH_");
      return end < 0 ? "UNKNOWN" : suite.substring(suite.indexOf('_') + 1, end);
   }
}
