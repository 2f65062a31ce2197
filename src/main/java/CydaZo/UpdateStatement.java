package CydaZo;

/**
 * UPDATE table SET assignments [WHERE condition].
 */
public class UpdateStatement extends QueryNode
{
	private final ExpressionList<Expression> expressions;

	public UpdateStatement(TableRef table, ExpressionList<Expression> expressions, FromClause where)
	{
		this.table = table;
		this.expressions = expressions;
		this.where = where;
	}

	@Override
	public ExpressionList<Expression> getExpressions()
	{
		return expressions;
	}

	@Override
	public String toString()
	{
		return "UPDATE " + table + " SET " + expressions + (where == null ? "" : " WHERE " + where);
	}
}
