package CydaZo;

/**
 * The string codec's events, as the codec hands them to its owner.
 */
public interface StringCodecCallback
{
	void onError(int code, String message);
	void onData(String stringValue, byte[] dataValue);
}
