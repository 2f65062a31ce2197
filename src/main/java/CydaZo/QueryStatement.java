package CydaZo;

public class QueryStatement
{
	private final QueryConnection session;

	public QueryStatement(QueryConnection session)
	{
		this.session = session;
	}

	public QueryConnection getSession()
	{
		return session;
	}
}
