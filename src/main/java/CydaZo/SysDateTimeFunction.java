package CydaZo;

public class SysDateTimeFunction extends ScalarFunction
{
	// CONSTRUCTORS
	public SysDateTimeFunction()
	{
		// Takes no arguments and returns the same value as CurrentTimestampFunction.
		super("SYSDATETIME",93,0,0);
	}

	// --------------------------------------------------------------------------------

	@Override
	public Object evaluate(ExecutionContext context, Object[] parameters) throws Exception
	{
		checkArguments(parameters);
		CurrentTimestampFunction _function = new CurrentTimestampFunction();

		return(_function.evaluate(context,parameters));
	}

	// --------------------------------------------------------------------------------
}
