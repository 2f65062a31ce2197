package CydaZo;

/**
 * Drops DISTINCT from a query on one table that selects a column whose values are unique by the
 * context's metadata: its rows are then distinct already.
 */
public class DistinctRemover extends ExpressionVisitor
{
	private final VisitContext context;

	public DistinctRemover(VisitContext context)
	{
		super(null, null);
		this.context = context;
	}

	@Override
	public void visit(QueryNode node, VisitContext unused, VisitState state) throws Exception
	{
		if (node instanceof UnionQuery)
		{
			visit(((UnionQuery)node).getLeft(), unused, state);
			visit(((UnionQuery)node).getRight(), unused, state);
			return;
		}
		if (!(node instanceof QueryOperation) || !((QueryOperation)node).isDistinct())
			return;
		QueryOperation query = (QueryOperation)node;
		TableRef table = query.getTableRef();
		// With more than one table a unique column of one of them does not make the rows unique.
		if (table == null || query.getTables().size() != 1 || table.hasJoin())
			return;
		for (ColumnMeta meta : context.getColumns(table.getCatalog(), table.getSchema(), table.getName()))
			for (Object column : query.getColumns())
				if (meta.isUnique() && (column instanceof ColumnRef || column instanceof ColumnExpression)
						&& PropertyUtils.equalsIgnoreCase(meta.getName(), ((Expression)column).getName()))
				{
					query.setDistinct(false);
					return;
				}
	}
}
