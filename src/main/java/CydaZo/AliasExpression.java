package CydaZo;

/**
 * An expression given a name in the select list: "expression AS alias".
 */
public class AliasExpression extends Condition
{
	private final String name;
	private final String alias;
	private final Expression expression;
	private final String dataType;
	private final String style;

	public AliasExpression(String name, String alias, Expression expression, String dataType, String style)
	{
		this.name = name;
		this.alias = alias;
		this.expression = expression;
		this.dataType = dataType;
		this.style = style;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getAlias()
	{
		return alias;
	}

	public Expression getExpression()
	{
		return expression;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getStyle()
	{
		return style;
	}

	@Override
	public String toString()
	{
		return alias == null ? String.valueOf(expression) : expression + " AS " + alias;
	}
}
