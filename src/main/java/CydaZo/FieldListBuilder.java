package CydaZo;

import java.util.List;
import java.util.Map;

final class FieldListBuilder
{
    private String schema;
    private String table;
    private Map<String, List<ColumnDef>> tables;

    FieldListBuilder(SessionContext session) {
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setTables(Map<String, List<ColumnDef>> tables) {
        this.tables = tables;
    }

    /** An unknown table gives an empty field list. */
    public FieldList build() {
        return new FieldList(schema, table, tables.getOrDefault(table, List.of()));
    }
}
