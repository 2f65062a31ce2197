package CydaZo;

import java.util.List;

/** The columns of one table, answered to COM_FIELD_LIST. */
final class FieldList
{
    final String schema;
    final String table;
    final List<ColumnDef> columns;

    FieldList(String schema, String table, List<ColumnDef> columns) {
        this.schema = schema;
        this.table = table;
        this.columns = columns;
    }
}
