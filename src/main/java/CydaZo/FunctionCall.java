package CydaZo;

/**
 * A function call such as COUNT(*) or MAX(a). CASE is a call too: its arguments are the operand
 * (null for a searched CASE), then WHEN/THEN pairs, then an optional ELSE value.
 */
public class FunctionCall extends Condition
{
	private final String name;
	private final String alias;
	private final ExpressionList arguments;
	private final String modifiers;

	public FunctionCall(String name, ExpressionList arguments)
	{
		this(name, null, arguments);
	}

	public FunctionCall(String name, String alias, ExpressionList arguments)
	{
		this(name, alias, arguments, null);
	}

	/** modifiers is what comes before the arguments, e.g. DISTINCT. */
	public FunctionCall(String name, String alias, ExpressionList arguments, String modifiers)
	{
		this.name = name;
		this.alias = alias;
		this.arguments = arguments;
		this.modifiers = modifiers;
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

	public ExpressionList getArguments()
	{
		return arguments;
	}

	public String getModifiers()
	{
		return modifiers;
	}

	/** The alias a call gets when it has none: its name and its arguments' names, e.g. MAX_price. */
	public static String buildAlias(String name, ExpressionList arguments)
	{
		StringBuilder sb = new StringBuilder(name);
		for (Object argument : arguments)
			sb.append('_').append(argument instanceof Expression ? ((Expression)argument).getName() : argument);
		return sb.toString();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(name);
		if ("CASE".equalsIgnoreCase(name))
		{
			if (arguments.get(0) != null)
				sb.append(' ').append(arguments.get(0));
			int i = 1;
			for (; i + 1 < arguments.size(); i += 2)
				sb.append(" WHEN ").append(arguments.get(i)).append(" THEN ").append(arguments.get(i + 1));
			if (i < arguments.size())
				sb.append(" ELSE ").append(arguments.get(i));
			sb.append(" END");
		}
		else
		{
			sb.append('(').append(modifiers == null ? "" : modifiers + " ").append(arguments).append(')');
		}
		return alias == null ? sb.toString() : sb + " AS " + alias;
	}
}
