package CydaZo;

/**
 * A value in a statement: a column, literal, function call or condition.
 */
public interface Expression
{
	default String getName()
	{
		return null;
	}

	default String getAlias()
	{
		return null;
	}

	default boolean hasAlias()
	{
		return getAlias() != null;
	}

	/** The column an expression names; for an assignment "col = value", its column. */
	default String getColumnName()
	{
		return getName();
	}

	/** The literal an assignment "col = value" gives its column. */
	default LiteralExpression getValue()
	{
		return null;
	}
}
