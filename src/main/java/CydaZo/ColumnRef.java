package CydaZo;

/**
 * A column of a table, printed as qualifier.column where the qualifier is the table's alias or name.
 */
public class ColumnRef extends Condition
{
	private final String name;

	public ColumnRef(TableRef table, String name)
	{
		this.table = table;
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		if (table == null)
			return name;
		return (table.isAliased() ? table.getAlias() : table.getName()) + "." + name;
	}
}
