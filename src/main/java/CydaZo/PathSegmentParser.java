package CydaZo;

/**
 * Mutable text buffer with the small helpers path expressions and file names are built with.
 */
class PathSegmentParser {
   private final StringBuilder text = new StringBuilder();

   public void clear() {
      text.setLength(0);
   }

   public void set(String value) {
      clear();
      if (value != null)
         text.append(value);
   }

   public void append(String value) {
      text.append(value);
   }

   public String getValue() {
      return text.toString();
   }

   @Override
   public String toString() {
      return getValue();
   }

   public int length() {
      return text.length();
   }

   public boolean valueEquals(String value) {
      return getValue().equals(value);
   }

   public boolean startsWith(String prefix) {
      return getValue().startsWith(prefix);
   }

   public boolean endsWith(String suffix) {
      return getValue().endsWith(suffix);
   }

   public int indexOf(String part) {
      return text.indexOf(part);
   }

   /** True when the marker appears outside any [...] selector. */
   public boolean isMarker(String marker) {
      return getValue().replaceAll("\\[[^\\]]*\\]", "").contains(marker);
   }

   /** Keeps only the characters from ldx up to (not including) rdx. */
   public void keepRange(int ldx, int rdx) {
      set(text.substring(ldx, rdx));
   }

   public void keepFrom(int ldx) {
      set(text.substring(ldx));
   }

   public void trim() {
      set(getValue().trim());
   }

   /** Removes one pair of surrounding quotes. */
   public void unquote(char quote) {
      int n = text.length();
      if (n >= 2 && text.charAt(0) == quote && text.charAt(n - 1) == quote) {
         text.setLength(n - 1);
         text.deleteCharAt(0);
      }
   }

   /** The text as a number, or -1 when it is not one. */
   public int toInt() {
      return PropertyUtils.parseInt(getValue(), -1);
   }
}
