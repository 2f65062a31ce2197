package CydaZo;

/**
 * A literal value of a SQL type, as its text.
 */
public class Literal
{
	final LiteralType type;
	final String text;

	public Literal(LiteralType type, String text)
	{
		this.type = type;
		this.text = text;
	}

	public static Literal nullValue()
	{
		return new Literal(LiteralType.NULL, "NULL");
	}
}
