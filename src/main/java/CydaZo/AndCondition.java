package CydaZo;

/**
 * Two conditions joined by AND (or, as an OrCondition, by OR).
 */
public class AndCondition extends FromClause
{
	private final Condition left;
	private final LogicalOperator operator;
	private final Condition right;

	public AndCondition(Condition left, Condition right)
	{
		this(left, LogicalOperator.And, right);
	}

	protected AndCondition(Condition left, LogicalOperator operator, Condition right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Condition getLeft()
	{
		return left;
	}

	public LogicalOperator getOperator()
	{
		return operator;
	}

	public Condition getRight()
	{
		return right;
	}

	@Override
	public String toString()
	{
		return part(left) + (operator == LogicalOperator.Or ? " OR " : " AND ") + part(right);
	}

	// A side joined by the other operator is put in parentheses.
	private String part(Condition side)
	{
		if (side instanceof AndCondition && ((AndCondition)side).operator != operator)
			return "(" + side + ")";
		return String.valueOf(side);
	}
}
