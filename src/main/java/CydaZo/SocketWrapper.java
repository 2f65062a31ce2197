package CydaZo;

import javax.net.ssl.SSLSocket;

/**
 * Holds a connection's SSL socket.
 */
public class SocketWrapper implements SocketSource {
   private final SSLSocket socket;

   public SocketWrapper(SSLSocket socket) {
      this.socket = socket;
   }

   @Override
   public SSLSocket getSslSocket() {
      return socket;
   }
}
