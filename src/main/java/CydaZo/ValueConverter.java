package CydaZo;

import java.time.DateTimeException;

/** Converts function arguments; a value that cannot be converted gives the fallback. */
public class ValueConverter
{
	public static String asString(Object value, String fallback)
	{
		return value == null ? fallback : value.toString();
	}

	public static int asInt(Object value, int fallback)
	{
		if (value instanceof Number)
			return ((Number) value).intValue();
		return PropertyUtils.parseInt(asString(value, null), fallback);
	}

	public static double toDouble(Object value, double fallback)
	{
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		try
		{
			return Double.parseDouble(asString(value, "").trim());
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	/** A DateValue as it is; other values are parsed from their text, e.g. "2024-05-01 13:45:00". */
	public static DateValue asDate(Object value, DateValue fallback)
	{
		if (value instanceof DateValue)
			return (DateValue) value;
		try
		{
			return DateValue.parse(asString(value, ""));
		}
		catch (DateTimeException e)
		{
			return fallback;
		}
	}
}
