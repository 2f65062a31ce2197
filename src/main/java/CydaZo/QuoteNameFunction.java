/*
 * QUOTENAME(value[, delimiter]) wraps the value in a pair of delimiters and doubles each closing
 * delimiter found inside it. QUOTENAME('a]b') gives "[a]]b]". The result is null for a null value,
 * for an empty value or one over 128 characters, and for an unsupported delimiter.
 */
package CydaZo;

import java.sql.Types;

public class QuoteNameFunction extends ScalarFunction
{
	public QuoteNameFunction()
	{
		super("QUOTENAME", Types.VARCHAR, 1, 2);
	}

	@Override
	public Object evaluate(ExecutionContext context, Object[] args) throws Exception
	{
		checkArguments(args);

		if (isNull(args[0]))
		{
			return null;
		}

		String toQuote = ValueConverter.asString(args[0], null);

		if (toQuote.length() == 0 || toQuote.length() > 128)
		{
			return null;
		}

		char leftDelimiter;

		// Only the first character of the second argument counts. A missing, null or empty second
		// argument selects the default ']'.
		if (args.length > 1 && !isNull(args[1]) && ValueConverter.asString(args[1], null).length() > 0)
		{
			leftDelimiter = ValueConverter.asString(args[1], null).charAt(0);
		}
		else
		{
			leftDelimiter = ']';
		}

		char rightDelimiter;

		StringBuffer buffer = new StringBuffer();

		if(leftDelimiter == '[' || leftDelimiter == ']')
		{
			rightDelimiter = ']';
			// Either half of a bracket pair is accepted and turned into the opening character, so
			// ']' or '[' both give '[' on the left and ']' on the right.
			leftDelimiter = rightDelimiter == leftDelimiter ? '[' : leftDelimiter;
			leftDelimiter = leftDelimiter == ']' ? '[' : leftDelimiter;
			buffer.append(leftDelimiter);
		}
		else if(leftDelimiter == '<' || leftDelimiter == '>')
		{
			rightDelimiter = '>';
			leftDelimiter = rightDelimiter == leftDelimiter ? '<' : leftDelimiter;
			leftDelimiter = leftDelimiter == '>' ? '<' : leftDelimiter;
			buffer.append(leftDelimiter);
		}
		else if(leftDelimiter == '(' || leftDelimiter == ')')
		{
			rightDelimiter = ')';
			leftDelimiter = rightDelimiter == leftDelimiter ? '(' : leftDelimiter;
			leftDelimiter = leftDelimiter == ')' ? '(' : leftDelimiter;
			buffer.append(leftDelimiter);
		}
		else if(leftDelimiter == '{' || leftDelimiter == '}')
		{
			rightDelimiter = '}';
			leftDelimiter = rightDelimiter == leftDelimiter ? '{' : leftDelimiter;
			leftDelimiter = leftDelimiter == '}' ? '{' : leftDelimiter;
			buffer.append(leftDelimiter);
		}
		else if(leftDelimiter == '\'')
		{
			// Quote characters serve as both the opening and the closing delimiter.
			rightDelimiter = '\'';
			buffer.append(leftDelimiter);
		}
		else if(leftDelimiter == '"')
		{
			rightDelimiter = '"';
			buffer.append(leftDelimiter);
		}
		else if(leftDelimiter == '`')
		{
			rightDelimiter = '`';
			buffer.append(leftDelimiter);
		}
		else
		{
			return null;
		}

		for(int j=0; j<toQuote.length(); j++)
		{
			char currentChar = toQuote.charAt(j);

			// Only the closing delimiter is doubled. An opening '[' inside the value stays single.
			if(currentChar == rightDelimiter)
			{
				buffer.append(currentChar).append(currentChar);
			}
			else
			{
				buffer.append(currentChar);
			}
		}

		buffer.append(rightDelimiter);

		return buffer.toString();
	}
}
