package CydaZo;

/**
 * Receives CodecStream's events: encoded or decoded bytes as they come, and errors.
 */
public interface CodecListener
{
	void onEncoded(byte[] data);

	void onDecoded(byte[] data);

	void onError(int code, String message);
}
