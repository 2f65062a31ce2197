// Stands in for the TCP daemon component of a third-party networking toolkit, which cannot be had
// here: a small plain-HTTP listener on the loopback address over java.net server sockets. It hands
// the bytes of each request to its WebServerEvents (isLast once the headers are complete) and
// writes back what it is given to send. It takes no TLS, so setCertificate refuses.
package CydaZo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EmbeddedWebServer
{
  private final WebServerEvents events;
  private final Map<String, Socket> connections = new ConcurrentHashMap<>();
  private final Map<String, String> settings = new ConcurrentHashMap<>();
  private final AtomicInteger lastId = new AtomicInteger();
  private ServerSocket listener;
  private int localPort;
  private int maxLength = 65536;
  private boolean keepAlive;
  private int logLevel;
  private String logFile;

  public EmbeddedWebServer(WebServerEvents events) {
    this.events = events;
  }

  public void setLocalPort(int port) {
    this.localPort = port;
  }

  public void setBufferSize(int size) {
    config("BufferSize=" + size);
  }

  public void setMaxLength(int length) {
    this.maxLength = length;
  }

  public void setKeepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  /** "Name=Value" sets a setting, "Name" reads it. */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) return settings.getOrDefault(setting, "");
    settings.put(setting.substring(0, eq), setting.substring(eq + 1));
    return "";
  }

  public void setLogLevel(int level) {
    this.logLevel = level;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }

  public String getLogFile() {
    return logFile;
  }

  public boolean isDebug() {
    return logLevel >= 3;
  }

  /** Clients are never asked to authenticate. */
  public String getAuthMode() {
    return "none";
  }

  public void setCertificate(int storeType, byte[] store, String password, String subject) {
    throw new UncheckedWrapperException(new WrappedException("TLS is not supported by this listener."));
  }

  public void start() {
    try {
      listener = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
    } catch (IOException ex) {
      throw new UncheckedWrapperException(new WrappedException(ex));
    }
    startThread(this::acceptConnections);
  }

  public void stop() {
    try {
      if (listener != null) listener.close();
      for (Socket socket : connections.values()) socket.close();
    } catch (IOException ex) {
      throw new UncheckedWrapperException(new WrappedException(ex));
    }
  }

  /** Sends are written straight to the socket, so nothing is left to flush. */
  public void flush() {
  }

  public void send(String connectionId, String text) {
    Socket socket = connections.get(connectionId);
    if (socket == null) return;
    try {
      socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
      if (!keepAlive) socket.close();
    } catch (IOException ex) {
      events.onError(connectionId, 1, ex.getMessage());
    }
  }

  private void acceptConnections() {
    ServerSocket server = listener;
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        boolean[] accept = { true };
        events.onConnectionRequest(socket.getInetAddress().getHostAddress(), socket.getPort(), accept);
        if (!accept[0]) {
          socket.close();
          continue;
        }
        String id = String.valueOf(lastId.incrementAndGet());
        connections.put(id, socket);
        events.onConnected(id, 0, "");
        startThread(() -> readRequests(id, socket));
      } catch (IOException closed) {
      }
    }
  }

  // A request ends with the blank line after its headers (the listener expects no bodies) or
  // when it reaches the maximum length.
  private void readRequests(String id, Socket socket) {
    byte[] chunk = new byte[4096];
    int length = 0;
    String tail = "";
    try (socket) {
      InputStream in = socket.getInputStream();
      for (int n; (n = in.read(chunk)) > 0; ) {
        String seen = tail + new String(chunk, 0, n, StandardCharsets.ISO_8859_1);
        length += n;
        boolean last = seen.contains("\r\n\r\n") || length >= maxLength;
        tail = last ? "" : seen.substring(Math.max(0, seen.length() - 3));
        if (last) length = 0;
        events.onDataIn(id, Arrays.copyOf(chunk, n), last);
      }
      events.onDisconnected(id, 0, "");
    } catch (IOException ex) {
      events.onDisconnected(id, 1, ex.getMessage());
    } finally {
      connections.remove(id);
    }
  }

  private static void startThread(Runnable work) {
    Thread thread = new Thread(work, "EmbeddedWebServer");
    thread.setDaemon(true);
    thread.start();
  }
}
