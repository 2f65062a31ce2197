package CydaZo;

public enum JoinType
{
	INNER,
	LEFT,
	RIGHT,
	FULL,
	CROSS
}
