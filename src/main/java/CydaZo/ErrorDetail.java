package CydaZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an error says: code, category, message and named properties.
 */
public class ErrorDetail
{
	int code;
	ErrorCategory category = ErrorCategory.DATA_SOURCE;
	String message;
	final Map<String, String> properties = new LinkedHashMap<>();

	public ErrorDetail(String message)
	{
		this.message = message;
	}

	public ErrorDetail(int code, String message)
	{
		this(message);
		this.code = code;
	}

	public ErrorDetail(ErrorCategory category, int code, String message)
	{
		this(code, message);
		this.category = category;
	}

	public static class Builder
	{
		private final ErrorDetail detail = new ErrorDetail(null);

		public Builder setCode(int code)
		{
			detail.code = code;
			return this;
		}

		public Builder setCategory(ErrorCategory category)
		{
			detail.category = category;
			return this;
		}

		public Builder setMessage(String format, Object... args)
		{
			detail.message = PropertyUtils.format(format, args);
			return this;
		}

		public Builder setProperty(String name, String value)
		{
			detail.properties.put(name, value);
			return this;
		}

		public ErrorDetail build()
		{
			if (detail.message == null)
				detail.message = detail.properties.get(ErrorFactory.MESSAGE_KEY);
			return detail;
		}
	}
}
