package CydaZo;

import java.sql.Types;

/** CURRENT_TIMESTAMP: the current date and time. */
public class CurrentTimestampFunction extends ScalarFunction
{
	public CurrentTimestampFunction()
	{
		super("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0);
	}

	@Override
	public Object evaluate(ExecutionContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		return DateValue.now();
	}
}
