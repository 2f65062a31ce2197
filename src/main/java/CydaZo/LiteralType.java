package CydaZo;

/** The SQL type of a literal. */
public enum LiteralType
{
	STRING,
	NUMBER,
	DATETIME,
	NULL
}
