package CydaZo;

/** A named date range such as NEXT_YEAR, giving the literals of its start and its exclusive end. */
public abstract class DateRangeMacro
{
	protected final QueryContext context;

	protected DateRangeMacro(QueryContext context)
	{
		this.context = context;
	}

	public abstract String getName();

	/** The start of the range. */
	public abstract LiteralExpression evaluate();

	/** The end of the range, the first moment after it. */
	public abstract LiteralExpression evaluateAlt();
}
