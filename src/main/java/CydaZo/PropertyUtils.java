package CydaZo;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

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

	/** The first value that is neither null nor empty, or null when there is none. */
	public static String firstNonEmpty(String... values)
	{
		for (String value : values)
		{
			if (!isEmpty(value))
				return value;
		}
		return null;
	}

	/** Whether the text holds the part; a null text holds nothing. */
	public static boolean contains(String text, String part, boolean ignoreCase)
	{
		if (text == null)
			return false;
		return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
	}

	/**
	 * Splits text into pairs at separators[0] and each pair into name and value at separators[1],
	 * at most splits times (so with 1 a value keeps any further separators). A pair without a value
	 * gets an empty one; empty pairs are skipped when skipEmpty is set.
	 */
	public static void splitPairs(String text, List<String> names, List<String> values, int splits,
		String[] separators, boolean skipEmpty)
		throws ProcessingException
	{
		for (String pair : text.split(Pattern.quote(separators[0]), -1))
		{
			if (skipEmpty && pair.isEmpty())
				continue;
			String[] parts = pair.split(Pattern.quote(separators[1]), splits + 1);
			names.add(parts[0]);
			values.add(parts.length > 1 ? parts[1] : "");
		}
	}

	/** Decodes URL-encoded text (form encoding, UTF-8). */
	public static String urlDecode(String value)
		throws ProcessingException
	{
		try
		{
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			throw ErrorFactory.create(getMessage(e), e);
		}
	}

	/** The bytes read as text in the named character set. */
	public static String decodeBytes(byte[] data, String charset)
	{
		return new String(data, Charset.forName(charset));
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
}
