package CydaZo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of the service: each table's columns from the schema data file slack-tables.txt,
 * and its options from ConnectorSchema.
 */
public class SchemaContext {
   private static final Map<String, Schema> schemas = new HashMap<String, Schema>();

   /** The table's columns; an unknown table is an error. */
   public Schema getSchema(String tableName) throws ProcessingException {
      synchronized (schemas) {
         if (schemas.isEmpty())
            load();
      }
      Schema schema = schemas.get(tableName.toLowerCase());
      if (schema == null)
         throw ErrorFactory.create(327682, ErrorCategory.DATA_SOURCE, "Table '{0}' does not exist.", tableName);
      return schema;
   }

   /** The table's options, e.g. other:supportspostinsert; none for an unknown table. */
   public ConnectionConfig getOptions(String tableName) throws ProcessingException {
      ConnectionConfig options = new ConnectionConfig();
      for (String[] row : ConnectorSchema.getSlack().getTables()) {
         if (row[2].equalsIgnoreCase(tableName)) {
            // the object type comes first, then name/value pairs
            for (int i = 1; i + 1 < row.length; i += 2)
               options.setProperty(row[i], row[i + 1]);
         }
      }
      return options;
   }

   // One line a column: "Name type attribute=value ...", after a "[Table]" line; "#" starts a comment.
   private static void load() throws ProcessingException {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(
            SchemaContext.class.getResourceAsStream("/slack-tables.txt"), StandardCharsets.UTF_8))) {
         String table = null;
         List<ColumnInfo> columns = null;
         for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
               continue;
            if (line.startsWith("[")) {
               table = line.substring(1, line.length() - 1);
               columns = new ArrayList<ColumnInfo>();
               schemas.put(table.toLowerCase(), new Schema(table, columns));
               continue;
            }
            String[] parts = line.split("\\s+");
            Map<String, String> attributes = new HashMap<String, String>();
            for (int i = 2; i < parts.length; i++) {
               int equals = parts[i].indexOf('=');
               attributes.put(parts[i].substring(0, equals), parts[i].substring(equals + 1));
            }
            columns.add(new ColumnInfo(parts[0], typeOf(parts[1]), attributes));
         }
      } catch (IOException e) {
         throw ErrorFactory.wrap(e);
      }
   }

   private static int typeOf(String name) {
      switch (name) {
         case "bool": return Types.BOOLEAN;
         case "int": return Types.INTEGER;
         case "datetime": return Types.TIMESTAMP;
         default: return Types.VARCHAR;
      }
   }
}
