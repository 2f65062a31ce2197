package CydaZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a JSON object from values set at paths such as "/json/id", where "/json" is the object
 * itself and each further step is a member, nested objects made as needed.
 */
public class JsonPathWriter
{
	private final Map<String, Object> root = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public void set(String path, String value, JsonValueType type)
	{
		String[] steps = path.substring(path.indexOf('/', 1) + 1).split("/");
		Map<String, Object> node = root;
		for (int i = 0; i < steps.length - 1; i++)
			node = (Map<String, Object>)node.computeIfAbsent(steps[i], k -> new LinkedHashMap<String, Object>());
		node.put(steps[steps.length - 1], value);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		write(sb, root);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value)
	{
		if (value instanceof Map)
		{
			sb.append('{');
			String comma = "";
			for (Map.Entry<String, Object> e : ((Map<String, Object>)value).entrySet())
			{
				sb.append(comma);
				write(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
				comma = ",";
			}
			sb.append('}');
			return;
		}
		sb.append('"');
		for (char c : ((String)value).toCharArray())
		{
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		sb.append('"');
	}
}
