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

	/** The parts between separators, empty ones included; the separator is plain text. */
	public static String[] split(String text, String separator)
	{
		return text.split(java.util.regex.Pattern.quote(separator), -1);
	}

	/** Integer.parseInt: throws NumberFormatException when the text is not a number. */
	public static int parseInt(String value)
	{
		return Integer.parseInt(value);
	}

	/** "true" or "1" (any case) is true, "false" or "0" false; anything else gives the default. */
	public static boolean asBoolean(String value, boolean defaultValue)
	{
		if (value == null)
			return defaultValue;
		String text = value.trim();
		if (text.equalsIgnoreCase("true") || text.equals("1"))
			return true;
		if (text.equalsIgnoreCase("false") || text.equals("0"))
			return false;
		return defaultValue;
	}

	public static String firstNonEmpty(String... values)
	{
		for (String value : values)
			if (!isEmpty(value))
				return value;
		return null;
	}

	public static boolean contains(String text, String part, boolean ignoreCase)
	{
		if (text == null || part == null)
			return false;
		return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
	}

	public static boolean startsWith(String text, String prefix, boolean ignoreCase)
	{
		return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static String[] trimAll(String[] values)
	{
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = values[i] == null ? null : values[i].trim();
		return result;
	}

	/** The name as a lookup key: lower case. */
	public static String normalizeKey(String name)
	{
		return name == null ? null : name.toLowerCase();
	}

	/** URL-encodes the text as UTF-8. */
	public static String encode(String text)
	{
		return text == null ? "" : java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String join(java.util.List<String> values)
	{
		return String.join(",", values);
	}

	/** A list value for one request parameter: the comma-separated parts without the spaces around them. */
	public static String wrapValue(String value)
	{
		return value == null ? null : String.join(",", trimAll(split(value, ",")));
	}

	public static String longToString(long value)
	{
		return Long.toString(value);
	}

	public static java.util.ArrayList<String> toList(String[] values)
	{
		return new java.util.ArrayList<String>(java.util.Arrays.asList(values));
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

	/** The value as a long, or the default when it is null or not a number. */
	public static long parseLong(String value, long defaultValue)
	{
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (NullPointerException | NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** A new random GUID, e.g. "32b1e78a-ebdf-9863-3fd8-b303077208a5". */
	public static String newGuid()
	{
		return java.util.UUID.randomUUID().toString();
	}

	/** The last name of the path, e.g. "b.csv" for "/a/b.csv". Callers expect an IOException, though the disk is not touched. */
	public static String getFileName(String path)
		throws java.io.IOException
	{
		return new java.io.File(path).getName();
	}

	/** The file name's extension with its dot, e.g. ".csv"; empty when it has none. */
	public static String getExtension(String path)
	{
		String name = new java.io.File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/** The file name under the directory. */
	public static String combinePath(String directory, String name)
	{
		return new java.io.File(directory, name).getPath();
	}

	/** Copies the source's values into the target; without overwrite a value the target has stays. */
	public static void copyParameters(DataRow target, DataRow source, boolean overwrite)
	{
		for (String name : new java.util.ArrayList<String>(source.getIndex().keySet()))
		{
			String value = source.getValue(name);
			if (value != null && (overwrite || target.getValue(name) == null))
				target.set(name, value);
		}
	}

	/** The bytes as UTF-8 text. */
	public static String toText(byte[] data)
	{
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}
}
