/*
 * A visitor that gives positional names c1, c2 and so on to select columns that have no alias. For
 * a union it recurses into both sides. For other query operations it first walks the node with a
 * QueryWalker and then rebuilds the column list. Column references, function calls and alias
 * expressions are rebuilt with the generated name as their second argument. Aliased columns and
 * other expressions are kept unchanged and use up no number. For columns a, x AS y and f(b), a
 * gets c1 and f(b) gets c2.
 */
package CydaZo;

import java.util.Iterator;
import java.util.List;

final class ColumnRenamer extends ExpressionVisitor
{
	public ColumnRenamer(ExpressionVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(QueryNode node, VisitContext context, VisitState state) throws Exception
	{
		// Nodes that are not query operations are left alone.
		if (!(node instanceof QueryOperation))
		{
			return;
		}

		if (node instanceof UnionQuery)
		{
			visit(((UnionQuery) node).getLeft(), context, state);
			visit(((UnionQuery) node).getRight(), context, state);

			return;
		}

		QueryWalker walker = new QueryWalker(this, errors, context, state);
		walker.walk(node);

		// Any query operation that is not a union is assumed to be a SelectQuery, and the cast
		// throws if it is not.
		SelectQuery select = (SelectQuery) node;
		int index = 0;
		ExpressionList list = new ExpressionList();
		Iterator it = select.getColumns().iterator();

		while(it.hasNext())
		{
			Expression expression = (Expression) it.next();

			if (expression.hasAlias())
			{
				list.add(expression);

				continue;
			}

			if (expression instanceof ColumnExpression)
			{
				list.add(new ColumnExpression(
						expression.getName(),
						columnName(index + 1),
						((ColumnExpression) expression).getTable(),
						true,
						((ColumnExpression) expression).getSchema(),
						((ColumnExpression) expression).getCatalog()));

				index++;

				continue;

			}
			if (expression instanceof FunctionCall)
			{
				list.add(new FunctionCall(
						expression.getName(),
						columnName(index + 1),
						((FunctionCall) expression).getArguments(),
						((FunctionCall) expression).getModifiers()));

				index++;

				continue;
			}
			if (expression instanceof AliasExpression)
			{
				list.add(new AliasExpression(
						expression.getName(),
						columnName(index + 1),
						((AliasExpression) expression).getExpression(),
						((AliasExpression) expression).getDataType(),
						((AliasExpression) expression).getStyle()));

				index++;

				continue;
			}
			list.add(expression);
		}
		// The column list is replaced only if at least one column got a generated name.
		if (index > 0)
		{
			select.setColumns(list);
		}
	}

	private static String columnName(int position)
	{
		return "c" + position;
	}
}
