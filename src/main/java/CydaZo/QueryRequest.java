package CydaZo;

/**
 * The SQL text of a request and the values of its ? parameters, in order.
 */
public class QueryRequest
{
	private final String sql;
	private final Object[] params;

	public QueryRequest(String sql, Object... params)
	{
		this.sql = sql;
		this.params = params;
	}

	public String sql()
	{
		return sql;
	}

	public Object[] params()
	{
		return params;
	}
}
