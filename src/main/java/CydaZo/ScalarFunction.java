package CydaZo;

/**
 * Base of the SQL scalar functions: the function's name, the SQL type code of its result and the
 * number of arguments it takes.
 */
public abstract class ScalarFunction
{
	protected final String name;
	protected final int sqlType;
	private final int minArgs;
	private final int maxArgs;

	protected ScalarFunction(String name, int sqlType, int minArgs, int maxArgs)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public abstract Object evaluate(ExecutionContext context, Object[] args) throws Exception;

	/** Fails, naming the function, when the number of arguments is out of its range. */
	protected void checkArguments(Object[] args) throws ProcessingException
	{
		int count = args == null ? 0 : args.length;
		if (count < minArgs || count > maxArgs)
			throw ErrorFactory.create("Function", "{0} takes {1} to {2} arguments, not {3}.",
					new Object[] {name, minArgs, maxArgs, count});
	}

	/** Checks the count as above; with nullGivesFalse, answers false when an argument is null. */
	protected boolean checkArguments(Object[] args, boolean nullGivesFalse) throws ProcessingException
	{
		checkArguments(args);
		if (nullGivesFalse)
			for (Object arg : args)
				if (isNull(arg))
					return false;
		return true;
	}

	protected boolean isNull(Object value)
	{
		return value == null;
	}

	/** A computed number as the SQL result; NaN and infinities (e.g. LOG10 of 0) have none and give null. */
	protected Object toResult(double value)
	{
		return Double.isNaN(value) || Double.isInfinite(value) ? null : Double.valueOf(value);
	}
}
