/*
 * Implements the SQL MINUTE scalar function with an INTEGER result: a null argument gives null,
 * and any other argument is converted to a DateValue whose minute is returned.
 */
package CydaZo;

import java.sql.Types;

public class MinuteFunction extends ScalarFunction
{
    //---------------------------------------------------------------------------------------------------//
    public MinuteFunction()
    {
        super("MINUTE", Types.INTEGER,1,1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] args) throws Exception
    {
        checkArguments(args);
        if (isNull(args[0]))
        {
            return null;
        }
        DateValue date = ValueConverter.asDate(args[0],new DateValue());
        return date.getMinute();
    }
}
