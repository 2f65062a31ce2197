package CydaZo;

/**
 * Carries a WrappedException out of methods that declare none.
 */
public class UncheckedWrapperException extends RuntimeException
{
	public UncheckedWrapperException(WrappedException cause)
	{
		super(cause.getMessage(), cause);
	}

	public int getCode()
	{
		return ((WrappedException) getCause()).getCode();
	}
}
