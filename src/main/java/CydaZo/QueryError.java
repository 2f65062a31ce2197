/*
 * Error record linking an error code, a detail message and a query, chainable through parent by
 * wrap.
 */
package CydaZo;

class QueryError {
   private int errorCode;
   private String message;
   private QueryNode query;
   private QueryError parent;

   public QueryError(QueryNode query, String message, int errorCode) {
      this(query, message, null, errorCode);
   }

   private QueryError(QueryNode query, String message, QueryError parent, int errorCode) {
      this.query = query;
      this.message = message;
      this.parent = parent;
      this.errorCode = errorCode;
   }

   public int getErrorCode() {
      return errorCode;
   }

   /**
    * The text comes from the error code alone; the detail message is added only by toString.
    */
   public String getMessage() {
      return PropertyUtils.getErrorMessage(errorCode);
   }

   public QueryError wrap(QueryNode query, String message, int errorCode) {
      return new QueryError(query, message, this, errorCode);
   }

   public QueryError getParent() {
      return parent;
   }

   /**
    * Example: detail "bad column" gives the code's text, then ": [bad column]", then a CRLF-tab
    * line with the query when the query text is non-empty.
    */
   @Override
   public String toString() {
      String queryStr = query != null ? query.toString() : "";
      String result = getMessage();

      if (PropertyUtils.isEmpty(message) == false)
         result += ": [" + message + "]";

      if (PropertyUtils.isEmpty(queryStr) == false)
         result += "\r\n\t(query): " + queryStr;

      return result;
   }
}
