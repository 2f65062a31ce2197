package CydaZo;

/**
 * A cipher could not be set up or refused its data.
 */
public class CryptoException
	extends WrappedException
{
	public CryptoException(String message)
	{
		super(message);
	}

	public CryptoException(Throwable cause)
	{
		super(cause);
	}
}
