package CydaZo;

import java.util.List;

/**
 * The columns of one table.
 */
public class Schema {

	private final String name;
	private final List<ColumnInfo> columns;

	public Schema(String name, List<ColumnInfo> columns) {
		this.name = name;
		this.columns = columns;
	}

	/** The table's name. */
	public String getName() {
		return name;
	}

	public List<ColumnInfo> getColumns() {
		return columns;
	}

	/** The column of that name, ignoring case, or null. */
	public ColumnInfo findColumn(String name) {
		for (ColumnInfo column : columns)
			if (column.getName().equalsIgnoreCase(name))
				return column;
		return null;
	}

	/** The column's name as the schema spells it, found ignoring case. */
	public String typeOf(String name) {
		ColumnInfo column = findColumn(name);
		return column == null ? name : column.getName();
	}
}
