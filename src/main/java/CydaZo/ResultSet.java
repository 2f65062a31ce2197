package CydaZo;

import java.util.Hashtable;
import java.util.List;

/**
 * The rows of a SELECT with the metadata of the tables it read, keyed by lower-cased table name.
 */
public class ResultSet implements QueryResult
{
	private final ConnectionConfig connection;
	private final QueryOperation operation;
	private final List<MetadataRow> rows;
	private Hashtable<String, RowSet> tables = new Hashtable<String, RowSet>();

	public ResultSet(ConnectionConfig connection, QueryOperation operation, List<MetadataRow> rows)
	{
		this.connection = connection;
		this.operation = operation;
		this.rows = rows;
	}

	@Override
	public List<MetadataRow> getRows()
	{
		return rows;
	}

	public Hashtable<String, RowSet> getTables()
	{
		return tables;
	}

	public void setTables(Hashtable<String, RowSet> tables)
	{
		this.tables = tables;
	}
}
