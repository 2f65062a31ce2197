package CydaZo;

public enum ComparisonOperator
{
	EQUAL("="),
	NOT_EQUAL("<>"),
	BIGGER(">"),
	BIGGER_EQUAL(">="),
	SMALLER("<"),
	SMALLER_EQUAL("<="),
	IN("IN"),
	IS("IS"),
	IS_NOT("IS NOT"),
	IS_DISTINCT_FROM("IS DISTINCT FROM"),
	IS_NOT_DISTINCT_FROM("IS NOT DISTINCT FROM");

	final String symbol;

	ComparisonOperator(String symbol)
	{
		this.symbol = symbol;
	}
}
