package CydaZo;

import java.util.Map;
import java.util.TreeMap;

/**
 * One column: the fields of a MySQL column definition, and the attributes read from table schema
 * data (such as "OTHER:INTERNALNAME"), whose names ignore case.
 */
public class ColumnDef {

	int id;
	String name;
	int type;
	String typeName;
	String tableName;
	String schemaName;
	String catalogName;
	int size;
	int decimals;
	int charset;
	int flags;
	final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public String getName() {
		return name;
	}

	/** The attribute's value, or null when the column has none. */
	public String get(String attribute) {
		return attributes.get(attribute);
	}
}
