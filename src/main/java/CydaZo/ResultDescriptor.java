package CydaZo;

import java.util.List;

/** A whole result: its columns and its rows (one value per column, null for SQL NULL). */
final class ResultDescriptor
{
    private final List<ColumnDef> columns;
    private final List<Object[]> rows;

    ResultDescriptor(List<ColumnDef> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<ColumnDef> getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
