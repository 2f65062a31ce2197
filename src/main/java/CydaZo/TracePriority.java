package CydaZo;

public enum TracePriority
{
	UNKNOWN,
	HIGH
}
