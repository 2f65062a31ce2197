package CydaZo;

/**
 * One config string: "Name=Value" sets a setting, "Name" alone reads it.
 */
public class ConfigValue
{
	private final String name;
	private final String value;

	public ConfigValue(String text)
	{
		int equals = text.indexOf('=');
		name = (equals < 0 ? text : text.substring(0, equals)).trim();
		value = equals < 0 ? null : text.substring(equals + 1);
	}

	public boolean is(String settingName)
	{
		return name.equalsIgnoreCase(settingName);
	}

	public boolean isQuery()
	{
		return value == null;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public int getInt()
	{
		return Integer.parseInt(value.trim());
	}

	public boolean getBoolean()
	{
		return Boolean.parseBoolean(value.trim());
	}
}
