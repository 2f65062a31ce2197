package CydaZo;

/**
 * A column of a CREATE or ALTER TABLE: its name and SQL type, e.g. "Title VARCHAR(100)".
 */
public class ColumnDefinition
{
	private final String name;
	private final String dataType;

	public ColumnDefinition(String name, String dataType)
	{
		this.name = name;
		this.dataType = dataType;
	}

	@Override
	public String toString()
	{
		return name + " " + dataType;
	}
}
