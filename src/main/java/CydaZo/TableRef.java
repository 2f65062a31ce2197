package CydaZo;

import java.util.List;

/**
 * A table in a FROM list: a named table or a derived table (a subquery), maybe aliased, maybe nested
 * in parentheses, with the chain of tables joined to it (each join's right table holds the next).
 */
public class TableRef
{
	private String catalog;
	private String schema;
	private String name;
	private String alias;
	private JoinClause join;
	private TableRef inner;
	private QueryOperation query;
	private List<String> hints;
	private List<String> partitions;
	private List<String> aliasColumns;
	private String tableSample;

	public static Builder builder(String catalog, String schema, String name)
	{
		Builder builder = new Builder(null);
		builder.table.catalog = catalog;
		builder.table.schema = schema;
		builder.table.name = name;
		return builder;
	}

	public static Builder of(String name)
	{
		return builder(null, null, name);
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public boolean isAliased()
	{
		return alias != null;
	}

	public JoinClause getJoin()
	{
		return join;
	}

	public boolean hasJoin()
	{
		return join != null;
	}

	/** True for a parenthesized table reference such as "(a JOIN b) AS x". */
	public boolean isNested()
	{
		return inner != null;
	}

	public TableRef getInner()
	{
		return inner;
	}

	/** The subquery of a derived table. */
	public QueryOperation getQuery()
	{
		return query;
	}

	public List<String> getHints()
	{
		return hints;
	}

	public List<String> getPartitions()
	{
		return partitions;
	}

	public List<String> getAliasColumns()
	{
		return aliasColumns;
	}

	public String getTableSample()
	{
		return tableSample;
	}

	/** Adds a join at the end of this table's join chain. */
	public void addJoin(JoinClause next)
	{
		TableRef last = this;
		while (last.join != null)
			last = last.join.getRightTable();
		last.join = next;
	}

	@Override
	public String toString()
	{
		return join == null ? text() : text() + join;
	}

	/** The table without its joins. */
	String text()
	{
		String text = inner != null ? "(" + inner + ")" : query != null ? "(" + query + ")" : name;
		if (inner == null && query == null)
		{
			text = (schema == null ? "" : schema + ".") + text;
			text = (catalog == null ? "" : catalog + ".") + text;
		}
		if (alias != null)
			text += " AS " + alias;
		return text;
	}

	public static class Builder
	{
		private final TableRef table = new TableRef();

		/** A derived table over the given subquery. */
		public Builder(QueryOperation query)
		{
			table.query = query;
		}

		public Builder alias(String alias)
		{
			table.alias = alias;
			return this;
		}

		public Builder join(JoinClause join)
		{
			table.join = join;
			return this;
		}

		public Builder nested(TableRef inner)
		{
			table.inner = inner;
			return this;
		}

		public Builder hints(List<String> hints)
		{
			table.hints = hints;
			return this;
		}

		public Builder partitions(List<String> partitions)
		{
			table.partitions = partitions;
			return this;
		}

		public Builder aliasColumns(List<String> aliasColumns)
		{
			table.aliasColumns = aliasColumns;
			return this;
		}

		public Builder tableSample(String tableSample)
		{
			table.tableSample = tableSample;
			return this;
		}

		public TableRef build()
		{
			return table;
		}
	}
}
