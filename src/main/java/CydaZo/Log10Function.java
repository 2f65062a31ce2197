package CydaZo;

import java.sql.Types;

public class Log10Function extends ScalarFunction {
   public Log10Function() {
      super("LOG10", Types.DOUBLE, 1, 1);
   }

   @Override
   public Object evaluate(ExecutionContext ctx, Object[] args) throws Exception {
      this.checkArguments(args);
      // A null argument gives null; otherwise the value is converted with 1.0 as the fallback,
      // whose log10 is 0.
      return this.isNull(args[0]) ? null : this.toResult(Math.log10(ValueConverter.toDouble(args[0], 1.0)));
   }
}
