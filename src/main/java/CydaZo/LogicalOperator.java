package CydaZo;

public enum LogicalOperator
{
	And,
	Or,
	Unknown
}
