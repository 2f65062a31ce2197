/*
 * SQL MONTH function: returns null for a null argument, otherwise the month of the argument
 * converted to a DateValue.
 */
package CydaZo;

import java.sql.Types;

public class MonthFunction extends ScalarFunction {
   public MonthFunction() {
      super("MONTH", Types.INTEGER, 1, 1);
   }

   @Override
   public Object evaluate(ExecutionContext context, Object[] arguments) throws Exception {
      checkArguments(arguments);

      if (isNull(arguments[0]))
         return null;

      return ValueConverter.asDate(arguments[0], new DateValue()).getMonth();
   }
}
