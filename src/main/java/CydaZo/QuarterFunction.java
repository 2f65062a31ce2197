/*
 * QUARTER scalar function. It returns null for a null argument; otherwise it converts the argument
 * to a date and maps its month, 1 to 12, onto quarters 1 to 4.
 */
package CydaZo;

import java.sql.Types;

public class QuarterFunction extends ScalarFunction
{
	// CONSTRUCTORS
	public QuarterFunction()
	{
		super("QUARTER",Types.INTEGER,1,1);
	}

	// --------------------------------------------------------------------------------

	@Override
	public Object evaluate(ExecutionContext context, Object[] parameters) throws Exception
	{
		checkArguments(parameters);

		if(isNull(parameters[0]))
		{
			return null;
		}
		else
		{
			DateValue dateValue = ValueConverter.asDate(parameters[0],new DateValue());

			int month = dateValue.getMonth();

			// Months 1–3 give 1, 4–6 give 2, 7–9 give 3 and 10–12 give 4; for example, month 8
			// falls in 7–9 and returns 3.
			if(month > 0 && month <= 3)
			{
				return 1;
			}
			else if(month > 3 && month <= 6)
			{
				return 2;
			}
			else if(month > 6 && month <= 9)
			{
				return 3;
			}
			else if(month > 9 && month <= 12)
			{
				return 4;
			}
			else
			{
				// Any month outside 1–12, such as 0, raises a Function error instead of returning
				// a quarter.
				throw ErrorFactory.create("Function",
						ErrorFactory.message("Month is not a valid value."), new Object[0]);
			}
		}
	}

	// --------------------------------------------------------------------------------
}
