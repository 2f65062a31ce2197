/*
 * Implements INDEXOF(text, search[, start]). It returns the 0-based position of search in text as
 * an integer, -1 when search is absent, and null if either of the first two arguments is null.
 * evaluate converts the arguments, and indexOf does the search according to the context's
 * case-sensitivity setting.
 */
package CydaZo;

import java.sql.Types;

public class IndexOfFunction extends ScalarFunction
{
  public IndexOfFunction()
  {
    super("INDEXOF", Types.INTEGER, 2, 3);
  }

  @Override
  public Object evaluate(ExecutionContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if ((isNull(args[0])) || (isNull(args[1])))
      return null;
    String text = ValueConverter.asString(args[0], null);
    String search = ValueConverter.asString(args[1], null);
    int start = 0;
    if (args.length > 2) {
      // A negative or unparseable start becomes 0, so a start of "-3" or "x" searches from the
      // beginning.
      start = Math.max(PropertyUtils.parseInt(ValueConverter.asString(args[2], null), 0), 0);
      // A start past the last character returns -1 directly. With empty text even start 0 does
      // this, since 0 > -1.
      if (start > text.length() - 1)
        return Integer.valueOf(-1);
    }
    return Integer.valueOf(indexOf(context.isCaseSensitive(), text, search, start));
  }

  static int indexOf(boolean caseSensitive, String text, String search, int start) {
    if ((text == null) || (search == null))
      return -1;
    if (caseSensitive) {
      return text.indexOf(search, start);
    }
    // Case-insensitive: take the earliest match of the lower- and upper-cased forms
    int lower = text.toLowerCase().indexOf(search.toLowerCase(), start);
    int upper = text.toUpperCase().indexOf(search.toUpperCase(), start);
    if (lower == -1)
      return upper;
    if (upper == -1)
      return lower;
    return Math.min(lower, upper);
  }
}
