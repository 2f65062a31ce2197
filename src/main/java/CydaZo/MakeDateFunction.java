/*
 * Implements MAKEDATE(year, dayOfYear) and widens two-digit years. For example, MAKEDATE(24, 32)
 * gives year 2024, and January 1 plus 31 days gives February 1.
 */
package CydaZo;

import java.sql.Types;

public class MakeDateFunction extends ScalarFunction
{
  public MakeDateFunction()
  {
    super("MAKEDATE", Types.DATE, 2, 2);
  }

  @Override
  public Object evaluate(ExecutionContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if ((isNull(args[0])) || (isNull(args[1])))
      return null;
    int i = PropertyUtils.parseInt(args[0] + "", -1);
    int j = PropertyUtils.parseInt(args[1] + "", -1);
    // Unparseable values become -1 and are rejected here, along with day 0, negative years and
    // years above 9999. Each of these returns null.
    if ((j < 1) || (i < 0) || (i > 9999))
      return null;
    // Two-digit years: 00-69 map to 2000-2069, 70-99 to 1970-1999
    if (i < 70)
      i += 2000;
    if ((i >= 70) && (i <= 99))
      i += 1900;
    DateValue maxDate = new DateValue(9999, 12, 31);
    DateValue date = new DateValue(i, 1, 1);
    // Returns null when the day offset would pass 9999-12-31.
    if (j - 1 > maxDate.daysBetween(date, 0))
      return null;
    date.addDays(j - 1);
    return date;
  }
}
