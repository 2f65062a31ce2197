package CydaZo;

import java.util.Map;
import java.util.TreeMap;

/**
 * Named settings whose names ignore case: a connection's properties, or a table's options.
 */
public class ConnectionConfig
{
	private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}
}
