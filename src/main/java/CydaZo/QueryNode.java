package CydaZo;

/**
 * A node of a SQL statement tree: a statement or a part of one. Every node prints itself as SQL
 * text through toString.
 */
public abstract class QueryNode
{
	/** The table of a statement, or the table a column belongs to. */
	protected TableRef table;
	/** The WHERE condition of a statement (ON for a merge). */
	protected FromClause where;

	public TableRef getTableRef()
	{
		return table;
	}

	public String getTableName()
	{
		TableRef t = getTableRef();
		return t == null ? null : t.getName();
	}

	public String getSchema()
	{
		TableRef t = getTableRef();
		return t == null ? null : t.getSchema();
	}

	/** The column assignments of an INSERT or UPDATE; empty for other nodes. */
	public ExpressionList<Expression> getExpressions()
	{
		return new ExpressionList<Expression>();
	}

	public FromClause getWhere()
	{
		return where;
	}

	public void setWhere(FromClause where)
	{
		this.where = where;
	}

	public int getWhereCount()
	{
		return where == null ? 0 : 1;
	}

	public void accept(ExpressionVisitor visitor) throws Exception
	{
		visitor.visit(this, null, null);
	}
}
