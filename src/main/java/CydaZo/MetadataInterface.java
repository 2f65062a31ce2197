package CydaZo;

/**
 * What a metadata connection does: creates and runs queries on the metadata tables.
 */
public interface MetadataInterface
{
	void setConnection(ConnectionConfig config);

	Cursor createStatement(QueryRequest request) throws Exception;

	Cursor createCursor(Query query) throws Exception;

	Cursor createEmptyCursor(QueryRequest request) throws Exception;

	MetadataRow[] fetchMetadata(String catalog, String schema, String tableName, String flags) throws Exception;

	QueryResult executeQuery(Query query, QueryContext context, int flags) throws Exception;

	Query createQuery(QueryRequest request) throws Exception;
}
