package CydaZo;

import java.sql.Types;

/**
 * Returns 1 for an optional leading '-' followed by digits with at most one '.'; otherwise 0.
 * Leading zeros count as digits, so "0" and "0.5" give 1; "-" alone also returns 1.
 */
public class IsNumericFunction extends ScalarFunction {
   public IsNumericFunction() {
      super("ISNUMERIC", Types.INTEGER, 1, 1);
   }

   @Override
   public Object evaluate(ExecutionContext context, Object[] arguments) throws Exception {
      checkArguments(arguments);

      String str = ValueConverter.asString(arguments[0], null);
      if (str == null || str.length() == 0)
         return 0;

      boolean dotSeen = false;
      for (int index = str.startsWith("-") ? 1 : 0; index < str.length(); index++) {
         if (str.charAt(index) == '.') {
            if (dotSeen) return 0;
            dotSeen = true;
         }
         else {
            if (Character.isDigit(str.charAt(index)) == false)
               return 0;
         }
      }

      return 1;
   }
}
