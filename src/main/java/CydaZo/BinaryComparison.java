package CydaZo;

/**
 * left operator right, e.g. "A1 > 10", "x IN (1, 2)" or "x > ANY (SELECT ...)". An UPDATE or INSERT
 * holds its assignments as "column = value" comparisons.
 */
public class BinaryComparison extends FromClause
{
	private final Expression left;
	private final ComparisonOperator operator;
	private final String quantifier;
	private final Expression right;

	public BinaryComparison(Expression left, ComparisonOperator operator, Expression right)
	{
		this(left, operator, null, right);
	}

	/** A comparison with ANY or ALL before its subquery. */
	public BinaryComparison(Expression left, ComparisonOperator operator, String quantifier, Expression right)
	{
		this.left = left;
		this.operator = operator;
		this.quantifier = quantifier;
		this.right = right;
	}

	public Expression getLeft()
	{
		return left;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	public String getQuantifier()
	{
		return quantifier;
	}

	public Expression getRight()
	{
		return right;
	}

	@Override
	public String getColumnName()
	{
		return left == null ? null : left.getColumnName();
	}

	@Override
	public LiteralExpression getValue()
	{
		return right instanceof LiteralExpression ? (LiteralExpression)right : null;
	}

	public static String toSymbol(ComparisonOperator operator)
	{
		return operator.symbol;
	}

	@Override
	public String toString()
	{
		// A list, or a side joined by AND or OR, is put in parentheses.
		String value = right instanceof ExpressionList || right instanceof AndCondition ? "(" + right + ")" : String.valueOf(right);
		return (left instanceof AndCondition ? "(" + left + ")" : left) + " " + operator.symbol + " " + (quantifier == null ? "" : quantifier + " ") + value;
	}
}
