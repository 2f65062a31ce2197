package CydaZo;

/**
 * The checked exception of the component engines: a code and a message.
 */
public class WrappedException extends Exception
{
	private final int code;

	public WrappedException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public WrappedException(String message)
	{
		this(0, message);
	}

	public WrappedException(Throwable cause)
	{
		super(cause.getMessage(), cause);
		this.code = cause instanceof WrappedException ? ((WrappedException) cause).getCode() : 0;
	}

	public int getCode()
	{
		return code;
	}
}
