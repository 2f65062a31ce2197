package CydaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * The column metadata a pass looks up, by table.
 */
public class VisitContext
{
	private final Map<String, ColumnMeta[]> tables = new HashMap<String, ColumnMeta[]>();

	public void addTable(String catalog, String schema, String name, ColumnMeta... columns)
	{
		tables.put(key(catalog, schema, name), columns);
	}

	/** The columns of a table, or none when it is not known. */
	public ColumnMeta[] getColumns(String catalog, String schema, String name)
	{
		ColumnMeta[] columns = tables.get(key(catalog, schema, name));
		return columns == null ? new ColumnMeta[0] : columns;
	}

	private static String key(String catalog, String schema, String name)
	{
		return (catalog + "." + schema + "." + name).toLowerCase();
	}
}
