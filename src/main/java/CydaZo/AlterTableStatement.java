package CydaZo;

/**
 * ALTER TABLE table, then the action for each column, e.g.
 * "ALTER TABLE t ADD COLUMN IF NOT EXISTS a INT, ADD COLUMN IF NOT EXISTS b DATE".
 */
public class AlterTableStatement extends QueryNode
{
	private final AlterAction action;
	private final ExpressionList<ColumnDefinition> columns;
	private final boolean ifNotExists;
	/** Whether the table is a temporary one; the text does not show it. */
	private final boolean temporaryTable;
	private final boolean ifExists;

	public AlterTableStatement(AlterAction action, ExpressionList<ColumnDefinition> columns, boolean ifNotExists, boolean temporaryTable, boolean ifExists)
	{
		this.action = action;
		this.columns = columns;
		this.ifNotExists = ifNotExists;
		this.temporaryTable = temporaryTable;
		this.ifExists = ifExists;
	}

	@Override
	public String toString()
	{
		String each = action.name().replace('_', ' ') + (ifNotExists ? " IF NOT EXISTS " : " ");
		return "ALTER TABLE " + (ifExists ? "IF EXISTS " : "") + table + " "
				+ String.join(", ", columns.stream().map(column -> each + column).toList());
	}
}
