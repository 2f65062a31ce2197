package CydaZo;

import java.util.ArrayList;

/**
 * A list of expressions (columns, arguments, tables), printed comma-separated.
 */
public class ExpressionList<T> extends ArrayList<T> implements Expression
{
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (T item : this)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(item);
		}
		return sb.toString();
	}
}
