package CydaZo;

public class ExpressionHolder
{
	private final Expression expression;

	public ExpressionHolder(Expression expression)
	{
		this.expression = expression;
	}

	public Expression getExpression()
	{
		return expression;
	}
}
