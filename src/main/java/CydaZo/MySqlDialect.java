/*
 * Dialect named MySQL, using default options and the MYSQL feature set; clone and duplicate both
 * build a fresh instance.
 */
package CydaZo;

class MySqlDialect extends SqlDialect {
   public MySqlDialect() {
      super(new DialectOptions());
      setFeatures(DialectFeatures.MYSQL.copy());
   }

   @Override
   public String getName() {
      return "MySQL";
   }

   @Override
   public SqlDialect duplicate() {
      return new MySqlDialect();

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return duplicate();
   }
}
