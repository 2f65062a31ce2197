package CydaZo;

public class OrCondition extends AndCondition
{
	public OrCondition(Condition left, Condition right)
	{
		super(left, LogicalOperator.Or, right);
	}
}
