package CydaZo;

public class DeleteStatement extends QueryNode
{
	public DeleteStatement(TableRef table, FromClause where)
	{
		this.table = table;
		this.where = where;
	}

	@Override
	public String toString()
	{
		return "DELETE FROM " + table + (where == null ? "" : " WHERE " + where);
	}
}
