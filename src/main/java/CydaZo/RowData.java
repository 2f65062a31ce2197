package CydaZo;

import java.util.ArrayList;

/**
 * One parsed row: its columns and their values in order, and the span of input it was read from.
 * A column's type and flags apply to the column last named or added.
 */
class RowData {

	final ArrayList<ColumnDef> columns = new ArrayList<>();
	final ArrayList<String> values = new ArrayList<>();
	int start;
	int end;

	public void start(Token token) {
		start = token.offset;
	}

	public void end(Token token) {
		end = token.offset + token.text.length();
	}

	public void setColumnName(Token token) {
		ColumnDef column = new ColumnDef();
		column.name = token.text;
		columns.add(column);
	}

	public void setColumnType(Token token) {
		last().typeName = token.text;
	}

	public void setColumnValue(Token token) {
		values.add(token.text);
	}

	public void setColumnFlags(Token token) {
		last().flags = Integer.parseInt(token.text);
	}

	public void add(ColumnDef column) {
		columns.add(column);
	}

	private ColumnDef last() {
		return columns.get(columns.size() - 1);
	}
}
