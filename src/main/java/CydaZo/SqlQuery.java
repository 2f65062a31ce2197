package CydaZo;

/**
 * A query as the connection runs it: its statement tree.
 */
public class SqlQuery
{
	private final QueryNode statement;

	public SqlQuery(QueryNode statement)
	{
		this.statement = statement;
	}

	@Override
	public String toString()
	{
		return String.valueOf(statement);
	}
}
