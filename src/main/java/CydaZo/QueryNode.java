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
	/** The table's columns, set by the host that resolved the table. */
	protected Schema schema;

	public TableRef getTableRef()
	{
		return table;
	}

	public String getTableName()
	{
		TableRef t = getTableRef();
		return t == null ? null : t.getName();
	}

	/** The columns of the statement's table, as the host resolved them. */
	public Schema getSchema()
	{
		return schema;
	}

	public void setSchema(Schema schema)
	{
		this.schema = schema;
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
