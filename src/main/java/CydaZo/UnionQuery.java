package CydaZo;

public class UnionQuery extends QueryOperation
{
	private final QueryOperation left;
	private final QueryOperation right;

	public UnionQuery(QueryOperation left, QueryOperation right)
	{
		this.left = left;
		this.right = right;
	}

	public QueryOperation getLeft()
	{
		return left;
	}

	public QueryOperation getRight()
	{
		return right;
	}

	@Override
	public String toString()
	{
		return left + " UNION " + right;
	}
}
