package CydaZo;

/**
 * MERGE INTO target USING source ON condition; the condition is held as the statement's where.
 */
public class MergeStatement extends QueryNode
{
	private final TableRef source;

	public MergeStatement(TableRef target, TableRef source, FromClause on)
	{
		this.table = target;
		this.source = source;
		this.where = on;
	}

	@Override
	public String toString()
	{
		return "MERGE INTO " + table + " USING " + source + " ON " + where;
	}
}
