package CydaZo;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the metadata tables: the connector's tables, and the columns of each.
 */
public class MetadataFactory
{
	public MetadataTable create(String catalog, String schema, String tableName, FetchOptions options) throws ProcessingException
	{
		if (PropertyUtils.contains(MetadataHelper.TABLES, tableName, true))
			return new MetadataTable(MetadataHelper.TABLES[0], MetadataHelper.TABLES,
					new String[] { "TableName", "TableType", "Description" }, connectionOptions -> () -> tableRows(connectionOptions));
		if (PropertyUtils.contains(MetadataHelper.COLUMNS, tableName, true))
			return new MetadataTable(MetadataHelper.COLUMNS[0], MetadataHelper.COLUMNS,
					new String[] { "TableName", "ColumnName", "DataTypeName", "IsReadOnly" }, connectionOptions -> () -> columnRows(connectionOptions));
		throw ErrorFactory.create(400, ErrorCategory.SQL, "Unknown metadata table: {0}", tableName);
	}

	// ConnectorSchema's rows: the object type, then name/value pairs.
	private static List<MetadataRow> tableRows(FetchOptions options) throws ProcessingException
	{
		List<MetadataRow> rows = new ArrayList<MetadataRow>();
		for (String[] table : ConnectorSchema.getSlack().getTables())
		{
			MetadataRow row = new MetadataRow();
			row.put("TableName", options.apply(table[2]));
			row.put("TableType", table[0]);
			row.put("Description", null);
			for (int i = 3; i + 1 < table.length; i += 2)
			{
				if (table[i].equals("description"))
					row.put("Description", table[i + 1]);
			}
			rows.add(row);
		}
		return rows;
	}

	private static List<MetadataRow> columnRows(FetchOptions options) throws ProcessingException
	{
		SchemaContext schemas = new SchemaContext();
		List<MetadataRow> rows = new ArrayList<MetadataRow>();
		for (String[] table : ConnectorSchema.getSlack().getTables())
		{
			for (ColumnInfo column : schemas.getSchema(table[2]).getColumns())
			{
				MetadataRow row = new MetadataRow();
				row.put("TableName", options.apply(table[2]));
				row.put("ColumnName", options.apply(column.getName()));
				row.put("DataTypeName", JDBCType.valueOf(column.getType()).getName());
				row.put("IsReadOnly", column.isReadOnly());
				rows.add(row);
			}
		}
		return rows;
	}
}
