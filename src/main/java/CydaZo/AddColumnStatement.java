/*
 * Models an ALTER TABLE action that adds the given column definitions, with the action kind fixed
 * to ADD_COLUMN.
 */
package CydaZo;

public final class AddColumnStatement extends AlterTableStatement
{
	public AddColumnStatement(ExpressionList<ColumnDefinition> _columns,boolean _temporaryTable, boolean _ifNotExists)
	{
		super(AlterAction.ADD_COLUMN,_columns,_ifNotExists, _temporaryTable, false);
	}
}
