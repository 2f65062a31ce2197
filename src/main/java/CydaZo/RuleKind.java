package CydaZo;

public enum RuleKind
{
	DistinctFrom,
	RemoveDistinctIfColumnUnique
}
