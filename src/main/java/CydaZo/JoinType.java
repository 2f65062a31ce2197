package CydaZo;

public enum JoinType
{
	INNER,
	LEFT,
	CROSS
}
