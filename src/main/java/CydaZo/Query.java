package CydaZo;

/**
 * A query on the connector: its request, and the plan that gives its table.
 */
public interface Query
{
	/** Parses the request's SQL; returns the planned query. */
	Query plan() throws Exception;

	TableDef getTable();

	QueryRequest getRequest();
}
