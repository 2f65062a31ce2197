/*
 * LAST_YEAR builds a date from today's year, month and day only and moves it back one year.
 */
package CydaZo;

import java.sql.Types;

public class LastYearFunction extends ScalarFunction
{
	public LastYearFunction()
	{
		super("LAST_YEAR", Types.TIMESTAMP, 0, 0);
	}

	@Override
	public Object evaluate(ExecutionContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		DateValue raw = DateValue.now();
		DateValue dv = new DateValue(raw.getYear(), raw.getMonth(), raw.getDay());
		dv.addYears(-1);

		return dv;
	}
}
