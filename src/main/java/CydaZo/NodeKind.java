package CydaZo;

public enum NodeKind
{
	ComparisonQuantifier
}
