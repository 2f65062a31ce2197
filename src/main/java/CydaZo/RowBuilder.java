/*
 * Accumulates rows from a token stream: startRow opens a RowData, the column setters and addColumn
 * apply to that open row, and endRow closes it and appends it to the list. Calls must arrive
 * between startRow and endRow, since outside a row currentRow is null. getRows returns the live
 * list, not a copy.
 */
package CydaZo;

import java.util.ArrayList;

class RowBuilder {
	
	private ArrayList<RowData> rows = new ArrayList<>();
	private RowData currentRow;

	public void startRow(Token token) {
		currentRow = new RowData();
		currentRow.start(token);
	}

	public void endRow(Token token) {
		currentRow.end(token);
		rows.add(currentRow);
		// Clearing the open row means any column call before the next startRow finds no row.
		currentRow = null;
	}

	public void setColumnName(Token token) {
		currentRow.setColumnName(token);
	}

	public void setColumnType(Token token) {
		currentRow.setColumnType(token);
	}

	public void setColumnValue(Token token) {
		currentRow.setColumnValue(token);
	}

	public void setColumnFlags(Token token) {
		currentRow.setColumnFlags(token);
	}
	
	public void addColumn(int id, String name, int type, String typeName,
			String tableName, String schemaName,
			String catalogName, int size, int scale, int charset) {
		ColumnDef col = new ColumnDef();
		col.id = id;
		col.name = name;
		col.type = type;
		col.typeName = typeName;
		col.tableName = tableName;
		col.schemaName = schemaName;
		col.catalogName = catalogName;
		col.size = size;
		// The charset argument is the column's character set id.
		col.charset = charset;
		// The scale argument is stored in the column's decimals field.
		col.decimals = scale;
		
		currentRow.add(col);
	}

	public ArrayList<RowData> getRows() {
		return rows;
	}
}
