/*
 * Parses a selector expression of the form path, path[n], path[@name=value] or @name=value into a
 * path remainder, a positive count and an attribute name and value, then tests JsonValue nodes
 * against these parts. parse returns 0 on success and 1 on malformed input. It resets all parts
 * first, so nothing from an earlier parse survives.
 */
package CydaZo;

class ExpressionParser {
   private PathSegmentParser prefixBuf = new PathSegmentParser();
   private PathSegmentParser valueBuf = new PathSegmentParser();
   private PathSegmentParser remainderBuf = new PathSegmentParser();
   /**
    * -1 means no count; only a positive number from the brackets is stored.
    */
   private int count;

   public ExpressionParser() {
      reset();
   }

   public void reset() {
      count = -1;
      prefixBuf.clear();
      valueBuf.clear();
      remainderBuf.clear();
   }

   private void extractRange(PathSegmentParser path, int ldx, int rdx) {
      path.keepRange(ldx, rdx);
   }

   private void extractFrom(PathSegmentParser path, int ldx) {
      path.keepFrom(ldx);
   }

   /**
    * Example: "items[3]" gives ldx 5, rdx 7, remainder "items", selector "3" and count 3, and
    * returns 0.
    */
   public int parse(String expression) {
      reset();
      int ldx = -1;
      int rdx = -1;

      PathSegmentParser pathBuf = new PathSegmentParser();
      pathBuf.set(expression);
      if (pathBuf.startsWith("@")) {
         return parseAt(pathBuf.getValue());
      }

      ldx = pathBuf.indexOf("[");
      rdx = pathBuf.indexOf("]");
      // Only the first '[' and the first ']' count; a single bracket, or a ']' before the '[',
      // fails.
      if (ldx >= 0 && rdx > ldx) {
         PathSegmentParser selectorBuf = new PathSegmentParser();

         // remainder is the text left of the left bracket
         remainderBuf.set(expression);
         extractRange(remainderBuf, 0, ldx);
         remainderBuf.trim();

         // selector is the text between the brackets
         selectorBuf.set(expression);
         extractRange(selectorBuf, ldx + 1, rdx);
         selectorBuf.trim();

         // nothing may follow the right bracket
         extractFrom(pathBuf, rdx + 1);
         pathBuf.trim();

         // Example: "a[1]x" leaves "x" after the bracket, so the parse fails with no remainder.
         if (pathBuf.length() > 0) {
            remainderBuf.clear();
            return 1;
         }

         if (selectorBuf.startsWith("@"))
            return parseAt(selectorBuf.getValue());
         else
            return parseCount(selectorBuf.getValue());
      }
      else if (ldx < 0 && rdx < 0) {
         // no bracket found, all path
         remainderBuf.set(expression);
         remainderBuf.trim();
         return 0;
      }
      else
         return 1;
   }

   public boolean isCounted() {
      return count > 0;
   }

   public boolean hasNameAndValue() {
      return prefixBuf.length() > 0 && valueBuf.length() > 0;
   }

   public boolean hasBracket() {
      return remainderBuf.length() > 0;
   }

   public String getRemainder() {
      return remainderBuf.getValue();
   }

   public int getCount() {
      return count;
   }

   /**
    * True only when the attribute named by the parsed prefix exists and equals the parsed value.
    */
   public boolean matchesName(JsonValue value) {
      PathSegmentParser literal = new PathSegmentParser();
      return value.getAttribute(prefixBuf.getValue(), literal) && literal.valueEquals(valueBuf.getValue());
   }

   /**
    * Matches an exact path, or a longer path ending in ':' plus the remainder. Example: remainder
    * "b" matches "a:b", since ":b" is shorter and a suffix, but it does not match "ab".
    */
   public boolean matchesPath(JsonValue value) {
      if (remainderBuf.valueEquals(value.getPath())) {
         return true;
      }

      PathSegmentParser examine = new PathSegmentParser();
      examine.append(value.getPath());

      PathSegmentParser lookup = new PathSegmentParser();
      lookup.append(":"); // path separator
      lookup.append(remainderBuf.getValue());

      // lookup is nearer to root (shorter)
      if (!(lookup.length() < examine.length() && examine.endsWith(lookup.getValue()))) {
         return false;
      }

      return true;
   }

   private int parseAt(String expression) {
      PathSegmentParser pathBuf = new PathSegmentParser();
      pathBuf.set(expression);

      if (pathBuf.startsWith("@")) {
         int pos = pathBuf.indexOf("=");
         if (pos > 0) {
            prefixBuf.set(pathBuf.getValue());
            valueBuf.set(pathBuf.getValue());
            extractRange(prefixBuf, 1, pos);
            extractFrom(valueBuf, pos + 1);
            prefixBuf.trim();
            valueBuf.trim();

            if (valueBuf.startsWith("\"") && valueBuf.endsWith("\"")) {
               valueBuf.unquote('"');
            }
            else if (valueBuf.startsWith("'") && valueBuf.endsWith("'")) {
               valueBuf.unquote('\'');
            }
            return 0;
         }

      }
      prefixBuf.clear();
      valueBuf.clear();
      return 1;
   }

   /**
    * A zero or negative number resets count to -1 and fails.
    */
   private int parseCount(String expression) {
      PathSegmentParser pathBuf = new PathSegmentParser();
      pathBuf.set(expression);

      count = pathBuf.toInt();
      if (count > 0)
         return 0;

      count = -1;
      return 1;
   }
}
