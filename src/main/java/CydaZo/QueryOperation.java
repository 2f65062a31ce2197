package CydaZo;

/**
 * A query that gives rows: a SELECT or a UNION of queries. Holds the parts of a SELECT.
 */
public abstract class QueryOperation extends QueryNode
{
	protected ExpressionList columns = new ExpressionList();
	protected ExpressionList tables = new ExpressionList();
	protected ExpressionList groupBy = new ExpressionList();
	protected boolean distinct;

	public ExpressionList getColumns()
	{
		return columns;
	}

	public void setColumns(ExpressionList columns)
	{
		this.columns = columns;
	}

	public ExpressionList getTables()
	{
		return tables;
	}

	public void setTables(ExpressionList tables)
	{
		this.tables = tables;
	}

	public ExpressionList getGroupBy()
	{
		return groupBy;
	}

	public boolean isDistinct()
	{
		return distinct;
	}

	public void setDistinct(boolean distinct)
	{
		this.distinct = distinct;
	}

	/** The first table of the FROM list. */
	@Override
	public TableRef getTableRef()
	{
		return tables.isEmpty() ? null : (TableRef)tables.get(0);
	}

	/** Joins a table to the end of the first table's join chain. */
	public void addJoin(JoinClause join)
	{
		getTableRef().addJoin(join);
	}
}
