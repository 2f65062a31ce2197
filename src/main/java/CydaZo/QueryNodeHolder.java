package CydaZo;

public class QueryNodeHolder
{
	private final QueryNode node;

	public QueryNodeHolder(QueryNode node)
	{
		this.node = node;
	}

	public QueryNode getNode()
	{
		return node;
	}
}
