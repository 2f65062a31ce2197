package CydaZo;

import java.util.List;

/**
 * Runs a pass over the queries nested in a query: derived tables, subquery columns and subqueries
 * in the WHERE. An error in a nested query is recorded, not thrown.
 */
public class QueryWalker
{
	private final ExpressionVisitor visitor;
	private final List<Exception> errors;
	private final VisitContext context;
	private final VisitState state;

	public QueryWalker(ExpressionVisitor visitor, List<Exception> errors, VisitContext context, VisitState state)
	{
		this.visitor = visitor;
		this.errors = errors;
		this.context = context;
		this.state = state;
	}

	public void walk(QueryNode node)
	{
		if (!(node instanceof QueryOperation))
			return;
		QueryOperation query = (QueryOperation)node;
		for (Object column : query.getColumns())
			if (column instanceof ColumnExpression && ((ColumnExpression)column).getSource() != null)
				visit(((ColumnExpression)column).getSource().getQuery());
		for (Object table : query.getTables())
			walkTable((TableRef)table);
		walkCondition(query.getWhere());
	}

	private void walkTable(TableRef table)
	{
		for (TableRef t = table; t != null; t = t.hasJoin() ? t.getJoin().getRightTable() : null)
		{
			if (t.getQuery() != null)
				visit(t.getQuery());
			if (t.isNested())
				walkTable(t.getInner());
		}
	}

	private void walkCondition(Expression condition)
	{
		if (condition instanceof AndCondition)
		{
			walkCondition(((AndCondition)condition).getLeft());
			walkCondition(((AndCondition)condition).getRight());
		}
		else if (condition instanceof NotCondition)
			walkCondition(((NotCondition)condition).getInner());
		else if (condition instanceof ExistsCondition)
			visit(((ExistsCondition)condition).getQuery());
		else if (condition instanceof BinaryComparison && ((BinaryComparison)condition).getRight() instanceof TableFieldSource)
			visit(((TableFieldSource)((BinaryComparison)condition).getRight()).getQuery());
	}

	private void visit(QueryNode node)
	{
		try
		{
			visitor.visit(node, context, state);
		}
		catch (Exception e)
		{
			errors.add(e);
		}
	}
}
