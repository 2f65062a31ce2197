package CydaZo;

/**
 * INSERT INTO table (columns) VALUES (values), held as "column = value" assignments.
 */
public class InsertStatement extends QueryNode
{
	private final ExpressionList<Expression> expressions;

	public InsertStatement(TableRef table, ExpressionList<Expression> expressions)
	{
		this.table = table;
		this.expressions = expressions;
	}

	@Override
	public ExpressionList<Expression> getExpressions()
	{
		return expressions;
	}

	@Override
	public String toString()
	{
		ExpressionList<Object> columns = new ExpressionList<Object>();
		ExpressionList<Object> values = new ExpressionList<Object>();
		for (Expression e : expressions)
		{
			columns.add(e.getColumnName());
			values.add(((BinaryComparison)e).getRight());
		}
		return "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")";
	}
}
