package CydaZo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Compares the constants of two comparisons on one column, by the column's SQL type: numbers by
 * value, other types by their text. A column of unknown type (a negative type) is compared by the
 * literals' own types.
 */
public abstract class CriteriaComparator
{
	public enum Result
	{
		LESS,
		EQUAL,
		GREATER,
		NOT_COMPARABLE
	}

	/** Text is compared without regard to case. */
	protected boolean ignoreCase;
	/** Numbers equal in value but not in scale (5 and 5.0) count as equal. */
	protected boolean ignoreEquals;

	/** True when the earlier criteria2 is redundant, false when the new criteria1 is. */
	public abstract boolean isRedundant(BinaryComparison criteria1, BinaryComparison criteria2, int columnType, LogicalOperator logicalOperator) throws Exception;

	protected Result compare(Expression value1, Expression value2, int columnType)
	{
		if (!(value1 instanceof LiteralExpression) || !(value2 instanceof LiteralExpression))
			return Result.NOT_COMPARABLE;
		LiteralExpression literal1 = (LiteralExpression)value1;
		LiteralExpression literal2 = (LiteralExpression)value2;
		if (!literal1.isConstant() || !literal2.isConstant())
			return Result.NOT_COMPARABLE;
		int c;
		if (isNumeric(columnType) || columnType < 0 && literal1.getType() == LiteralType.NUMBER && literal2.getType() == LiteralType.NUMBER)
		{
			try
			{
				BigDecimal number1 = new BigDecimal(literal1.getText().trim());
				BigDecimal number2 = new BigDecimal(literal2.getText().trim());
				c = number1.compareTo(number2);
				if (c == 0 && !ignoreEquals && !number1.equals(number2))
					return Result.NOT_COMPARABLE;
			}
			catch (NumberFormatException e)
			{
				return Result.NOT_COMPARABLE;
			}
		}
		else
		{
			c = ignoreCase ? literal1.getText().compareToIgnoreCase(literal2.getText()) : literal1.getText().compareTo(literal2.getText());
		}
		return c < 0 ? Result.LESS : c > 0 ? Result.GREATER : Result.EQUAL;
	}

	private static boolean isNumeric(int type)
	{
		switch (type)
		{
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
				return true;
			default:
				return false;
		}
	}
}
