/*
 * Rewrites a one-argument ISNULL(x) call into a CASE call that tests x IS NULL and yields 1 when
 * true and 0 otherwise, keeping any alias. matches selects which calls qualify.
 */
package CydaZo;

final class IsNullCaseRewriter implements ExpressionRewriter
{
	private static final LiteralExpression ONE = new LiteralExpression(new Literal(LiteralType.NUMBER, "1"));
	private static final LiteralExpression ZERO = new LiteralExpression(new Literal(LiteralType.NUMBER, "0"));
	private static final LiteralExpression NULL_LITERAL = new LiteralExpression(Literal.nullValue());

	@Override
	public Condition rewrite(Expression expression) throws Exception
	{
		// rewrite assumes matches returned true, so the cast and get(0) rely on exactly one
		// argument.
		FunctionCall call = (FunctionCall) expression;

		ExpressionList when = new ExpressionList();
		BinaryComparison isNull = new BinaryComparison((Condition) call.getArguments().get(0), ComparisonOperator.IS, NULL_LITERAL);

		// The list holds a leading null entry, then the IS NULL test, then the values 1 and 0, in
		// that order.
		when.add(null);
		when.add(isNull);
		when.add(ONE);
		when.add(ZERO);

		if (call.hasAlias())
		{
			return new FunctionCall("CASE", call.getAlias(), when);
		}

		return new FunctionCall("CASE", when);
	}

	@Override
	public boolean matches(Expression expression)
	{
		if (!(expression instanceof FunctionCall))
		{
			return false;
		}

		FunctionCall call = (FunctionCall) expression;

		return PropertyUtils.equalsIgnoreCase("ISNULL", call.getName()) && 1 == call.getArguments().size();
	}
}
