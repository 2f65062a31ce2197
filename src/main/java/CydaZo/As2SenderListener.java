package CydaZo;

/**
 * Receives the events of an As2SenderAdapter.
 */
public interface As2SenderListener
{
	void onStatus(int statusCode, String description);
	void onError(int errorCode, String description);
	void onProgress(int percentDone);
	void onWarning(int warningCode, String description);
	void onHeader(String field, String value);
	void onPayload(String fileName, byte[] payload);
	void onFile(String messageId, String receiverCode, String subject, byte[] file);
	void onFileInfo(byte[] connId, String messageId, String receiverCode, String subject, boolean[] unEnveloped);
	void onMessage(String message);
	void onCount(int batch);
	void onData(int connId, long batch, int errorCode, byte[] dataToSend);
}
