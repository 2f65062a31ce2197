package CydaZo;

/**
 * Receives the events of a StringCodecAdapter.
 */
public interface StringCodecListener
{
	void onError(int code, String message);
	void onData(String stringValue, byte[] dataValue);
}
