/*
 * SYSDATETIME scalar function, typed as TIMESTAMP. After checking its arguments, it returns
 * whatever a new CurrentTimestampFunction evaluates to with the same context and parameters.
 */
package CydaZo;

import java.sql.Types;

public class SysDateTimeFunction extends ScalarFunction
{
	// CONSTRUCTORS
	public SysDateTimeFunction()
	{
		super("SYSDATETIME",Types.TIMESTAMP,0,0);
	}

	// --------------------------------------------------------------------------------

	@Override
	public Object evaluate(ExecutionContext context, Object[] parameters) throws Exception
	{
		checkArguments(parameters);
		// A new CurrentTimestampFunction is created on every call, and its result is returned
		// unchanged.
		return(new CurrentTimestampFunction().evaluate(context,parameters));
	}

	// --------------------------------------------------------------------------------
}
