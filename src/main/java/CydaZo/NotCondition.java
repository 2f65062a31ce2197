package CydaZo;

public class NotCondition extends FromClause
{
	private final Condition inner;

	public NotCondition(Condition inner)
	{
		this.inner = inner;
	}

	public Condition getInner()
	{
		return inner;
	}

	@Override
	public String toString()
	{
		return "NOT (" + inner + ")";
	}
}
