// Stands in for the event interface of a third-party networking toolkit's TCP daemon component,
// which cannot be had here; EmbeddedWebServer calls it.
package CydaZo;

public interface WebServerEvents
{
  void onConnected(String connectionId, int statusCode, String description);

  void onConnectionRequest(String address, int port, boolean[] accept);

  void onDataIn(String connectionId, byte[] body, boolean isLast);

  void onDisconnected(String connectionId, int statusCode, String description);

  void onError(String connectionId, int errorCode, String description);

  void onReadyToSend(String connectionId);

  void onLog(String connectionId, String message);

  void onSslClientAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

  void onSslHandshake(String connectionId, String protocol, String cipher, int[] strengths, String[] names, String[] values, String[] details);
}
