package CydaZo;

import java.util.List;

/**
 * A join to a right table: printed " [NATURAL ]TYPE JOIN right [ON condition | USING (columns)]",
 * then the joins of the right table's chain.
 */
public class JoinClause
{
	private final JoinType type;
	private final TableRef rightTable;
	private final Condition condition;
	private final List<String> usingColumns;
	private final boolean natural;

	public JoinClause(JoinType type, TableRef rightTable, Condition condition, List<String> usingColumns, boolean natural)
	{
		this.type = type;
		this.rightTable = rightTable;
		this.condition = condition;
		this.usingColumns = usingColumns;
		this.natural = natural;
	}

	public JoinType getType()
	{
		return type;
	}

	public TableRef getRightTable()
	{
		return rightTable;
	}

	public Condition getCondition()
	{
		return condition;
	}

	public List<String> getUsingColumns()
	{
		return usingColumns;
	}

	public boolean isNatural()
	{
		return natural;
	}

	@Override
	public String toString()
	{
		return " " + (natural ? "NATURAL " : "") + type + " JOIN " + rightTable.text()
				+ (condition == null ? "" : " ON " + condition)
				+ (usingColumns == null ? "" : " USING (" + String.join(", ", usingColumns) + ")")
				+ (rightTable.hasJoin() ? rightTable.getJoin() : "");
	}
}
