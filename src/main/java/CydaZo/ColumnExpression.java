package CydaZo;

/**
 * A column of a select list: a named column, or the value of a scalar subquery (its source).
 */
public class ColumnExpression implements Expression
{
	private final String name;
	private final String alias;
	private final String tableName;
	private final boolean aliased;
	private final String schema;
	private final String catalog;
	private TableFieldSource source;

	public ColumnExpression(String name, String alias, String tableName, boolean aliased, String schema, String catalog)
	{
		this.name = name;
		this.alias = alias;
		this.tableName = tableName;
		this.aliased = aliased;
		this.schema = schema;
		this.catalog = catalog;
	}

	/** A scalar subquery in the select list, e.g. "(SELECT COUNT(*) FROM b) AS n". */
	public ColumnExpression(TableFieldSource source, String alias)
	{
		this(null, alias, null, alias != null, null, null);
		this.source = source;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getAlias()
	{
		return alias;
	}

	public String getTable()
	{
		return tableName;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public boolean isAliased()
	{
		return aliased;
	}

	public TableFieldSource getSource()
	{
		return source;
	}

	@Override
	public String toString()
	{
		String text = source != null ? source.toString() : name;
		for (String part : new String[] { tableName, schema, catalog })
			if (part != null)
				text = part + "." + text;
		return aliased && alias != null ? text + " AS " + alias : text;
	}
}
