package CydaZo;

/**
 * Names of the metadata tables, and the WHERE and select list of a query applied to their rows.
 */
public class MetadataHelper
{
	/** The list of tables, with its other name. */
	public static final String[] TABLES = { "sys_tables", "tables" };
	/** The columns of every table, with its other name. */
	public static final String[] COLUMNS = { "sys_tablecolumns", "columns" };

	/** The table list is the table whose row count the connection records. */
	public static boolean isStatsTable(String tableName)
	{
		return tableName != null && PropertyUtils.contains(TABLES, tableName, true);
	}

	/** Whether the row meets the condition: column-to-literal comparisons joined by AND and OR. */
	public static boolean matches(Condition condition, MetadataRow row) throws ProcessingException
	{
		if (condition instanceof AndCondition)
		{
			AndCondition logical = (AndCondition)condition;
			boolean left = matches(logical.getLeft(), row);
			return logical.getOperator() == LogicalOperator.Or ? left || matches(logical.getRight(), row) : left && matches(logical.getRight(), row);
		}
		if (!(condition instanceof BinaryComparison) || ((BinaryComparison)condition).getValue() == null)
			throw ErrorFactory.create(400, ErrorCategory.SQL, "Unsupported condition on a metadata table: {0}", condition);

		BinaryComparison comparison = (BinaryComparison)condition;
		String column = comparison.getColumnName();
		if (!row.containsColumn(column))
			throw ErrorFactory.create(400, ErrorCategory.SQL, "Unknown column: {0}", column);
		Object value = row.getValue(column);
		String literal = comparison.getValue().asString(null);
		if (value == null || literal == null)
			return false;
		// Strings compare without regard to case, as the metadata names are looked up.
		int order = String.valueOf(value).compareToIgnoreCase(literal);
		switch (comparison.getOperator())
		{
			case EQUAL: return order == 0;
			case NOT_EQUAL: return order != 0;
			case BIGGER: return order > 0;
			case BIGGER_EQUAL: return order >= 0;
			case SMALLER: return order < 0;
			case SMALLER_EQUAL: return order <= 0;
			default:
				throw ErrorFactory.create(400, ErrorCategory.SQL, "Unsupported operator on a metadata table: {0}", comparison.getOperator());
		}
	}

	/** The row with only the selected columns, named by their aliases; all of it for *. */
	public static MetadataRow select(ExpressionList<Expression> columns, MetadataRow row) throws ProcessingException
	{
		if (columns.isEmpty() || "*".equals(columns.get(0).getName()))
			return row;
		MetadataRow result = new MetadataRow();
		for (Expression column : columns)
		{
			if (!row.containsColumn(column.getName()))
				throw ErrorFactory.create(400, ErrorCategory.SQL, "Unknown column: {0}", column.getName());
			result.put(column.hasAlias() ? column.getAlias() : column.getName(), row.getValue(column.getName()));
		}
		return result;
	}
}
