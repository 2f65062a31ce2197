package CydaZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * What the host asks of a table before it reads it: which joins supply the keys its filter
 * lacks, and which operators it takes on itself. The filter holds the query's conditions that
 * the table's query builder took on, by lower-case column name.
 */
public abstract class BaseTableDefinition {
   protected final SchemaContext connection;
   protected final ConnectionConfig config;
   protected Filter filter = new Filter(new Hashtable<String, TimeFilter>());
   /** Per table, options the joins of a table set for how the host runs them. */
   protected final Hashtable<String, Integer> tableOptions = new Hashtable<String, Integer>();

   public BaseTableDefinition(SchemaContext connection, ConnectionConfig config) {
      this.connection = connection;
      this.config = config;
   }

   public abstract ArrayList<TableJoin> getJoins(String fromTableName) throws ProcessingException;

   public abstract boolean supportsOperator(ComparisonOperator op);

   public void setFilter(Map<String, ? extends TimeFilter> conditions) {
      this.filter = new Filter(conditions);
   }

   protected void setTableOption(String tableName, int option) {
      tableOptions.put(tableName.toLowerCase(), option);
   }

   /**
    * A join the host makes to supply a key: column of this table = foreignColumn of table, over
    * that table's rows that match where. A join without a table only restricts this table's rows
    * by where, a WHERE clause in SQL.
    */
   public static class TableJoin {
      public final String column;
      public final String table;
      public final String foreignColumn;
      public final String where;

      public TableJoin(String column, String table, String foreignColumn) {
         this(column, table, foreignColumn, "");
      }

      public TableJoin(String column, String table, String foreignColumn, String where) {
         this.column = column;
         this.table = table;
         this.foreignColumn = foreignColumn;
         this.where = where;
      }
   }

   /** The conditions by lower-case column name. */
   public static class Filter {
      private final Map<String, ? extends TimeFilter> conditions;

      Filter(Map<String, ? extends TimeFilter> conditions) {
         this.conditions = conditions;
      }

      public boolean contains(String columnName) {
         return conditions.containsKey(columnName);
      }

      public TimeFilter get(String columnName) {
         return conditions.get(columnName);
      }
   }
}
