package CydaZo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * A metadata table: its name and other names, its columns, and where its rows come from.
 */
public class MetadataTable
{
	public final String name;
	private final String[] aliases;
	private final MetadataRow[] columns;
	private final Function<FetchOptions, Callable<List<MetadataRow>>> source;

	public MetadataTable(String name, String[] aliases, String[] columns, Function<FetchOptions, Callable<List<MetadataRow>>> source)
	{
		this.name = name;
		this.aliases = aliases;
		this.columns = new MetadataRow[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			this.columns[i] = new MetadataRow();
			this.columns[i].put("TableName", name);
			this.columns[i].put("ColumnName", columns[i]);
		}
		this.source = source;
	}

	public String[] names()
	{
		return aliases;
	}

	/** The table's columns, one row each. */
	public MetadataRow[] fetch(MetadataConnection connection)
	{
		return columns;
	}

	/** The rows that meet the query's WHERE, with the columns it selects, in the connection's identifier case. */
	public List<MetadataRow> load(MetadataConnection connection, Object[] params, QueryOperation op, QueryContext context) throws Exception
	{
		List<MetadataRow> rows = new ArrayList<MetadataRow>();
		for (MetadataRow row : source.apply(connection.options).call())
		{
			if (op.getWhere() == null || MetadataHelper.matches(op.getWhere(), row))
				rows.add(MetadataHelper.select(op.getColumns(), row));
		}
		return rows;
	}
}
