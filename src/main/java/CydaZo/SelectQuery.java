package CydaZo;

public class SelectQuery extends QueryOperation
{
	public SelectQuery(ExpressionList columns, FromClause where, TableRef... tables)
	{
		this.columns = columns;
		this.where = where;
		for (TableRef table : tables)
			this.tables.add(table);
	}

	@Override
	public String toString()
	{
		return "SELECT " + (distinct ? "DISTINCT " : "") + columns
				+ (tables.isEmpty() ? "" : " FROM " + tables)
				+ (where == null ? "" : " WHERE " + where)
				+ (groupBy.isEmpty() ? "" : " GROUP BY " + groupBy);
	}
}
