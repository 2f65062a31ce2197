package CydaZo;

/**
 * Receives a component's log messages and transform callbacks, and answers its progress-event and
 * logging switches.
 */
public interface LogSink
{
	boolean isReadFromProgressEvent();

	boolean isWriteToProgressEvent();

	void setWriteToProgressEvent(boolean value);

	boolean isLogEnabled();

	boolean isFlag();

	void setFlag(boolean value);

	int getLogLevel();

	void logMessage(String message, int level);

	void onTransform(int readIndex, int length, boolean[] flags);

	void setInput(String message);

	String getOutput();

	void setOriginal(String original);
}
