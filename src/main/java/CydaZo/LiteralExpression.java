package CydaZo;

/** A literal of a SQL type with its text, e.g. NUMBER "1" or DATETIME "2025-01-01 00:00:00". */
public class LiteralExpression extends Condition
{
	private final LiteralType type;
	private final String text;

	public LiteralExpression(LiteralType type, String text)
	{
		this.type = type;
		this.text = text;
	}

	public LiteralExpression(Literal literal)
	{
		this(literal.type, literal.text);
	}

	public static LiteralExpression nullValue()
	{
		return new LiteralExpression(Literal.nullValue());
	}

	/** A NULL is no value to compare with. */
	public boolean isConstant()
	{
		return type != LiteralType.NULL;
	}

	/** The text of the value, or the default for NULL. */
	public String asString(String defaultValue)
	{
		return type == LiteralType.NULL ? defaultValue : text;
	}

	public LiteralType getType()
	{
		return type;
	}

	public String getText()
	{
		return text;
	}

	/** The SQL text: a string quoted with its quotes doubled, any other literal as it is. */
	@Override
	public String toString()
	{
		return type == LiteralType.STRING ? "'" + text.replace("'", "''") + "'" : text;
	}
}
