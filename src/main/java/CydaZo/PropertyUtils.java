package CydaZo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Base64;

/**
 * Text and property helpers shared by the whole project.
 */
public class PropertyUtils
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	public static boolean isBlank(String value)
	{
		return value == null || value.trim().isEmpty();
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Fills {0}, {1}, ... from the arguments; quotes in the pattern are kept as they are. */
	public static String format(String pattern, Object... args)
	{
		if (pattern == null || args == null || args.length == 0)
			return pattern;
		return new MessageFormat(pattern.replace("'", "''")).format(args);
	}

	/** The message of an exception, or its class name when it has none. */
	public static String getMessage(Throwable e)
	{
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	/** The value as an int, or the default when it is null or not a number. */
	public static int parseInt(String value, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NullPointerException | NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** Case-sensitive equality; null equals only null. */
	public static boolean isEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** Base64 text of the bytes. */
	public static String encodeBytes(byte[] data)
	{
		if (data == null)
			throw new ChainEncodingException("There are no bytes to encode.");
		return Base64.getEncoder().encodeToString(data);
	}

	/** A 32-byte key made from the seed: its SHA-256 digest. */
	public static byte[] deriveKey(byte[] seed)
		throws NoSuchAlgorithmException
	{
		return MessageDigest.getInstance("SHA-256").digest(seed);
	}

	/** Whether one of the values equals the value. */
	public static boolean contains(String[] values, String value, boolean ignoreCase)
	{
		for (String item : values)
		{
			if (ignoreCase ? equalsIgnoreCase(item, value) : value.equals(item))
				return true;
		}
		return false;
	}

	/** The text of a query error code. */
	public static String getErrorMessage(int code)
	{
		return "Query error " + code;
	}

	public static String formatBoolean(boolean value)
	{
		return Boolean.toString(value);
	}

	public static String formatInt(int value)
	{
		return Integer.toString(value);
	}

	/** A duration, e.g. "250 ms". */
	public static String formatMillis(long millis)
	{
		return millis + " ms";
	}

	/** The text with every occurrence of target replaced. */
	public static String replace(String text, String target, String replacement)
	{
		return text.replace(target, replacement);
	}
}
