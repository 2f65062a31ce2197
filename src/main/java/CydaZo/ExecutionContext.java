package CydaZo;

import java.util.Map;

/** What a function runs with: case sensitivity of text comparisons and named properties. */
public class ExecutionContext
{
	private final boolean caseSensitive;
	private final Map<String, Object> properties;

	public ExecutionContext(boolean caseSensitive, Map<String, Object> properties)
	{
		this.caseSensitive = caseSensitive;
		this.properties = properties;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	/** The named property, e.g. "defaultcolumnsize" (an Integer), or null when not set. */
	public Object getProperty(String name)
	{
		return properties.get(name);
	}
}
