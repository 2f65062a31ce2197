package CydaZo;

/**
 * Creates the connector's ProcessingException. Messages take {0}, {1}, ... from the arguments.
 */
public class ErrorFactory
{
	public static final String MESSAGE_KEY = "message";

	public static ProcessingException create(int code, ErrorCategory category, String format, Object... args)
	{
		return new ProcessingException(code, category, PropertyUtils.format(format, args), null);
	}

	public static ProcessingException create(int code, String message)
	{
		return create(code, ErrorCategory.SQL, message);
	}

	public static ProcessingException create(String message)
	{
		return create(0, ErrorCategory.SQL, message);
	}

	/** An error of the given kind, e.g. "Function", with its formatted message. */
	public static ProcessingException create(String kind, String message, Object[] args)
	{
		return create(0, ErrorCategory.SQL, kind + ": " + PropertyUtils.format(message, args));
	}

	/** An error with the given message, caused by another. */
	public static ProcessingException create(String message, Throwable cause)
	{
		ProcessingException inner = cause instanceof ProcessingException ? (ProcessingException) cause : null;
		return new ProcessingException(inner == null ? 0 : inner.getCode(),
				inner == null ? ErrorCategory.DATA_SOURCE : inner.getCategory(), message, cause);
	}

	public static ProcessingException create(ErrorDetail detail)
	{
		return create(null, detail);
	}

	public static ProcessingException create(Throwable cause, ErrorDetail detail)
	{
		ProcessingException e = new ProcessingException(detail.code, detail.category, detail.message, cause);
		e.getProperties().putAll(detail.properties);
		return e;
	}

	public static ProcessingException fromDetail(ErrorDetail detail)
	{
		return create(null, detail);
	}

	/** The exception itself when it is one of ours, else a ProcessingException around it. */
	public static ProcessingException wrap(Throwable cause)
	{
		if (cause instanceof ProcessingException)
			return (ProcessingException) cause;
		return create(cause, new ErrorDetail(PropertyUtils.getMessage(cause)));
	}

	/** An error around the cause; a detail without a code of its own keeps the cause's code and category. */
	public static ProcessingException wrap(Throwable cause, ErrorDetail detail)
	{
		if (detail.code == 0 && cause instanceof ProcessingException)
		{
			detail.code = ((ProcessingException) cause).getCode();
			detail.category = ((ProcessingException) cause).getCategory();
		}
		return create(cause, detail);
	}

	public static String message(String format, Object... args)
	{
		return PropertyUtils.format(format, args);
	}
}
