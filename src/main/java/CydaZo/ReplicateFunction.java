package CydaZo;

import java.sql.Types;

/**
 * REPLICATE(text, count): repeats text count times; takes exactly two arguments.
 */
public class ReplicateFunction extends ScalarFunction
{
	public ReplicateFunction()
	{
		super("REPLICATE", Types.VARCHAR, 2, 2);
	}

	@Override
	public Object evaluate(ExecutionContext context, Object[] params)
		throws Exception
	{
		if (! checkArguments(params, true))
			return null;

		int count = ValueConverter.asInt(params[1], 0);
		int maxSize = ((Integer)context.getProperty("defaultcolumnsize")).intValue();
		// The limit is the "defaultcolumnsize" property, e.g. 4000 allows at most 4000 repeats
		// regardless of text length.
		if (count > maxSize)
		{
			throw ErrorFactory.create("Function",
				ErrorFactory.message("The count ({0}) is greater than the max column size ({1}).",
					new Object[] {count + "", maxSize + ""}), new Object[]{});
		}
		// A negative count gives null and zero gives an empty string.
		if (count < 0)
			return null;
		if (count == 0)
			return "";

		StringBuffer builder = new StringBuffer();
		// A null text converts to null, which StringBuffer appends as "null".
		String source = ValueConverter.asString(params[0], null);
		while (count > 0)
		{
			builder.append(source);
			count--;
		}
		return builder.toString();
	}
}
