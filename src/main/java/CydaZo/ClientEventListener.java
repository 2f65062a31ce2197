package CydaZo;

/**
 * Receives the AS4 client's events and is told of the headers and attachments it is given.
 */
public interface ClientEventListener
{
	void onSetHeader(String name, String value);
	void onAttachText(String id, String contentType, String name, String data);
	void onAttachBytes(String id, String contentType, String name, byte[] data);
	void onStatus(int code, String description);
	void onWarning(int code, String description);
	void onProgress(int percent);
	void onError(int code, String description);
	void onHeader(String field, String value);
	void onFile(String id, String name, String location, String contentType, String details, boolean flag);
	void onCount(int count);
	void onData(int connectionId, long position, int length, byte[] data);
	void onFileInfo(String id, String[] names, String location, boolean[] accepted);
}
