package CydaZo;

public enum TracePriority
{
	UNKNOWN,
	LOW,
	HIGH
}
