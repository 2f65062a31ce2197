package CydaZo;

/**
 * A column's metadata: its name, SQL type (java.sql.Types) and whether its values are unique.
 */
public class ColumnMeta
{
	private final String name;
	private final int type;
	private final boolean unique;

	public ColumnMeta(String name, int type, boolean unique)
	{
		this.name = name;
		this.type = type;
		this.unique = unique;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public boolean isUnique()
	{
		return unique;
	}
}
