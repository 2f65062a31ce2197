/*
 * Answers queries against metadata tables for a connection. Each table name resolves to a
 * MetadataTable held in a static list shared by every instance; a missing table is built by one
 * lazily created shared MetadataFactory and added to that list. The per-instance FetchOptions,
 * filled from connection properties by applyConfig, are only used when a table is first created.
 * executeQuery plans the query, checks its columns, fetches metadata rows for the referenced
 * table, then returns either an empty result set or the rows loaded from the table, in both cases
 * with those metadata rows attached.
 */
package CydaZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Executes metadata queries.
 */
public class MetadataConnection extends BaseMetadataConnection implements MetadataInterface
{
	/**
	 * These three fields are static, so the factory and the table list are shared by every
	 * connection in the process.
	 */
	private static Object lock = new Object();
	private static volatile MetadataFactory sharedCache;
	private static List<MetadataTable> sharedTables = new CopyOnWriteArrayList<MetadataTable>();

	private SlackConnection connection;
	/**
	 * Filled by applyConfig from the constructor and from setConnection; left at its defaults if
	 * the config is not ConnectionProperties.
	 */
	FetchOptions options;

	public MetadataConnection(ConnectionConfig config) 
	{
		super(config, null);
		options = new FetchOptions();

		if (config instanceof ConnectionProperties)
		{
			connection = (SlackConnection)config;
			applyConfig((ConnectionProperties)config);
		}
	}

	@Override
	public void setConnection(ConnectionConfig config) 
	{
		if (config instanceof SlackConnection)
			connection = (SlackConnection)config;
		// Re-applies options from the stored connection even when the argument is not a
		// SlackConnection.
		applyConfig(connection);
	}

	/**
	 * Creates a statement object.
	 */
	@Override
	public Cursor createStatement(QueryRequest request) throws Exception 
	{
		return createCursor(new SqlQuery(connection, request));
	}

	/**
	 * Prepares a statement object for execution.
	 */
	@Override
	public Cursor createCursor(Query query) throws Exception 
	{
		return new CursorImpl(query.plan());
	}

	@Override
	public Cursor createEmptyCursor(QueryRequest request) throws Exception 
	{
		return new EmptyCursor(CursorType.None);
	}

	public ConnectionConfig getConnection()
	{
		return connection;
	}

	@Override
	public MetadataRow[] fetchMetadata(String catalog, String schema, String tableName, String flags) throws Exception 
	{
		// Options only take effect when the table is created; a table already in the shared list
		// is returned as is, even if these options differ.
		return findOrCreateTable(catalog, schema, tableName, options).fetch(this);
	}
	
	@Override
	public QueryResult executeQuery(Query query, QueryContext context, int flags) throws Exception
	{

		TableDef plan = query.plan().getTable();
		// A plan with no operation is rejected with error 400 before any column checks run.
		if (plan.getOperation() == null)
			throw ErrorFactory.create(400, PropertyUtils.format("Only SELECT queries can be executed on metadata tables."));
		ColumnUtils.check(plan, context, connection.getOptions());
		
		QueryOperation op = plan.getOperation();
		
		TableRef tableRef = op.getTableRef();
		// Maps the operation's lowercased table name to a RowSet of its metadata rows; the map
		// stays empty when the table reference or operation table name is blank.
		Hashtable tables = new Hashtable();
		if (tableRef != null && !PropertyUtils.isBlank(tableRef.getName()))
		{
			MetadataRow[] metadataRows = fetchMetadata(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName(), null);
			if (!PropertyUtils.isBlank(op.getTableName()))
				tables.put(op.getTableName().toLowerCase(), new RowSet(metadataRows));
		}
		
		// When ExecutionFlags.has accepts the flags, no rows are loaded and the result carries
		// only the table map.
		if (ExecutionFlags.has(flags))
		{
			ResultSet emptyResults = new ResultSet(connection, op, new ArrayList<>());
			emptyResults.setTables(tables);
			return emptyResults;
		}
		else
		{
			List results = findOrCreateTable(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName(), options)
					.load(this, query.getRequest().params(), op, context);
			
			// save row count stats in connection
			if (MetadataHelper.isStatsTable(op.getTableName()))
				connection.getStats().setRowCount(results.size());
			
			ResultSet resultSet = new ResultSet(connection, op, results);
			resultSet.setTables(tables);
			return resultSet;
		}
	}

	@Override
	public Query createQuery(QueryRequest request) throws Exception
	{
		Query result = null;

		// A query built by valueConverter takes precedence; SqlQuery is the fallback when there is
		// none or it returns null.
		if (valueConverter != null)
			result = valueConverter.createQuery(request);
		
		if (result == null)
			result = new SqlQuery(connection, request);

		return result;
	}
	
	/**
	 * Initializes the options used for fetch and load operations.
	 */
	private void applyConfig(ConnectionProperties config)
	{
		if (config != null)
		{
			// A null config resets both options to no identifier case handling and no
			// upper-casing.
			options.caseMode = ColumnUtils.identifierCase(config);
			options.upperCase = config.getBoolean("UpperCaseIdentifiers", false);
		}
		else
		{
			options.caseMode = IdentifierCase.None;
			options.upperCase = false;
		}
	}
	
	/**
	 * Gets the single shared instance of the metadata factory. 
	 */
	private static MetadataFactory getSharedCache()
	{
		// Double-checked locking: the volatile field allows the lock-free read, and the second
		// null check under the lock ensures only one factory is created.
		if (sharedCache != null) return sharedCache;

		synchronized(lock)
		{
			if (sharedCache == null)
				sharedCache = new MetadataFactory();
		}
		return sharedCache;
	}

	/**
	 * Gets a metadata table using the supplied table name. 
	 */
	private static MetadataTable findOrCreateTable(String catalog, String schema, String tableName, FetchOptions options) throws Exception
	{
		int i;

		MetadataTable table = null, next;
		// First pass runs without a lock, matching either the table's name ignoring case or any
		// name in its names() list.
		for (i = 0; i < sharedTables.size(); i++)
		{
			next = sharedTables.get(i);
			
			if (next != null)
			{
				if (PropertyUtils.equalsIgnoreCase(next.name, tableName))
				{
					table = next;
					break;
				}

				String[] names = next.names();
				if (names != null && PropertyUtils.contains(names, tableName, true))
				{
					table = next;
					break;
				}
			}
		}
		
		if (table != null)
			return table;

		// The second scan under the lock repeats the search so that two threads missing the same
		// name here create and add only one table.
		synchronized (sharedTables)
		{
			for (i = 0; i < sharedTables.size(); i++)
			{			
				next = sharedTables.get(i);
				
				if (next != null && PropertyUtils.equalsIgnoreCase(next.name, tableName))
				{
					table = next;
					break;
				}

				String[] names = next.names();
				if (names != null && PropertyUtils.contains(names, tableName, true))
				{
					table = next;
					break;
				}
			}

			if (table == null)
			{
				// The factory receives this caller's catalog, schema and options; later callers
				// reuse this table regardless of theirs.
				table = getSharedCache().create(catalog, schema, tableName, options);
				sharedTables.add(table);
			}
		}
		return table;
	}
}
