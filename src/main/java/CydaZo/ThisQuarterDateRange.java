/*
 * Date macro THIS_QUARTER: evaluate gives midnight on the first day of the quarter holding the
 * date a new DateValue carries, and evaluateAlt gives the first day of the next quarter.
 */
package CydaZo;

class ThisQuarterDateRange extends DateRangeMacro {
   public ThisQuarterDateRange(QueryContext config) {
      super(config);
   }

   @Override
   public String getName() {
      return "THIS_QUARTER";
   }

   @Override
   public LiteralExpression evaluate() {
      DateValue start = new DateValue();
      // Example: month 5 gives (5 - 1) % 3 = 1, so April; evaluateAlt adds 3 - 1 = 2, giving July.
      start.addMonths(-1 * ((start.getMonth() - 1) % 3));
      start = new DateValue(start.getYear(), start.getMonth(), 1, 0, 0, 0);
      return new LiteralExpression(LiteralType.DATETIME, context.getDateFormatter().format(start));
   }

   @Override
   public LiteralExpression evaluateAlt() {
      DateValue end = new DateValue();
      end.addMonths(3 - ((end.getMonth() - 1) % 3));
      end = new DateValue(end.getYear(), end.getMonth(), 1, 0, 0, 0);
      return new LiteralExpression(LiteralType.DATETIME, context.getDateFormatter().format(end));
   }
}
