package CydaZo;

/**
 * The table a node defines: the rows of a query, or of the subquery of a quantified comparison.
 */
public class TableDef
{
	private final QueryNode node;

	public TableDef(QueryNode node)
	{
		this.node = node;
	}

	/** The query, or null when the node is not one. */
	public QueryOperation getOperation()
	{
		return node instanceof QueryOperation ? (QueryOperation)node : null;
	}

	/** The columns the table gives. */
	public ExpressionList getColumns()
	{
		if (node instanceof BinaryComparison && ((BinaryComparison)node).getRight() instanceof TableFieldSource)
			return ((TableFieldSource)((BinaryComparison)node).getRight()).getQuery().getColumns();
		return getOperation() == null ? new ExpressionList() : getOperation().getColumns();
	}

	@Override
	public String toString()
	{
		return String.valueOf(node);
	}
}
