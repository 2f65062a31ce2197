package CydaZo;

import java.util.Map;

/**
 * A column of a table's schema: name, SQL type (java.sql.Types) and the schema data's attributes.
 */
public class ColumnInfo extends ColumnDef {

	public ColumnInfo(String name, int type, Map<String, String> attributes) {
		this.name = name;
		this.type = type;
		this.attributes.putAll(attributes);
	}

	public int getType() {
		return type;
	}

	public boolean isReadOnly() {
		return PropertyUtils.asBoolean(get("ReadOnly"), false);
	}
}
