package CydaZo;

/**
 * Receives the events of a CallbackForwarder.
 */
public interface ClientListener
{
	void onEvent(int id, String text);
	void onEventDetail(int type, String id, String detail);
	void onEventWithCode(int id, String text, int code, String detail, boolean detailType);
	void onFileData(String name, int index, byte[] bytes, String detail, String type, String text, boolean[] flags);
	void onNamedEvent(String type, int eventId, String msg);
}
