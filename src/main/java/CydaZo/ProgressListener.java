package CydaZo;

/**
 * The command client's events, as the client hands them to its owner.
 */
public interface ProgressListener
{
	void onEvent(int id, String text);
	void onEventDetail(int type, String id, String detail);
	void onEventWithCode(int id, String text, int code, String detail, boolean detailType);
	void onFileData(String name, int index, byte[] bytes, String detail, String type, String text, boolean[] flags);
	void onNamedEvent(String type, int eventId, String msg);
}
