package CydaZo;

/**
 * A connection's named settings, read as text or as a boolean.
 */
public interface ConnectionProperties
{
	String getProperty(String name);

	default boolean getBoolean(String name, boolean defaultValue)
	{
		return PropertyUtils.asBoolean(getProperty(name), defaultValue);
	}
}
