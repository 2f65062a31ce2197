/*
 * Supplies the NEXT_YEAR macro as two DATETIME literals formatted by the context. Take the year Y
 * of a freshly built DateValue: evaluate gives midnight on Y+1-01-01, and evaluateAlt gives
 * midnight on Y+2-01-01, the end of the range.
 */
package CydaZo;

class NextYearDateRange extends DateRangeMacro
{
  public NextYearDateRange(QueryContext ctx)
  {
    super(ctx);
  }

  @Override
  public String getName()
  {
    return "NEXT_YEAR";
  }

  @Override
  public LiteralExpression evaluate()
  {
    DateValue date = new DateValue();
    date.addYears(1);
    DateValue start = new DateValue(date.getYear(), 1, 1, 0, 0, 0);
    return new LiteralExpression(LiteralType.DATETIME, context.getDateFormatter().format(start));
  }

  @Override
  public LiteralExpression evaluateAlt()
  {
    DateValue date = new DateValue();
    date.addYears(2);
    DateValue end = new DateValue(date.getYear(), 1, 1, 0, 0, 0);
    return new LiteralExpression(LiteralType.DATETIME, context.getDateFormatter().format(end));
  }
}
