package CydaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * The checked exception of the connector. It carries a numeric code, a category and
 * the formatted message; ErrorFactory creates it.
 */
public class ProcessingException extends Exception
{
	private final int code;
	private final ErrorCategory category;
	private final Map<String, String> properties = new HashMap<>();

	public ProcessingException(int code, ErrorCategory category, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
		this.category = category;
	}

	public int getCode()
	{
		return code;
	}

	public ErrorCategory getCategory()
	{
		return category;
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}

	public String getErrorMessage()
	{
		return getMessage();
	}
}
