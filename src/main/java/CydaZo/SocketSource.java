package CydaZo;

import javax.net.ssl.SSLSocket;

/**
 * A connection that can hand over its SSL socket.
 */
public interface SocketSource {
   SSLSocket getSslSocket();
}
