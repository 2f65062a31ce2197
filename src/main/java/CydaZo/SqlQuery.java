package CydaZo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query as the connection runs it: its statement tree.
 */
public class SqlQuery implements Query
{
	// A string, a quoted name, a number, a word, or an operator or mark; spaces between them.
	private static final Pattern TOKEN = Pattern.compile("\\s*(?:('(?:[^']|'')*')|`([^`]*)`|\"([^\"]*)\"|(\\d+(?:\\.\\d+)?)|([A-Za-z_][\\w$]*)|(<>|!=|<=|>=|[=<>*,.?()]))");

	private QueryNode statement;
	private QueryRequest request;
	private List<String> tokens;
	private int position;
	private int paramIndex;

	/** A query on the request's SQL; plan() parses it. */
	public SqlQuery(ConnectionConfig connection, QueryRequest request)
	{
		this.request = request;
	}

	@Override
	public QueryRequest getRequest()
	{
		return request;
	}

	@Override
	public TableDef getTable()
	{
		return new TableDef(statement);
	}

	/**
	 * Parses "SELECT columns FROM table [WHERE comparisons joined by AND and OR]". Any other
	 * statement gives no tree, so its table has no operation.
	 */
	@Override
	public Query plan() throws Exception
	{
		if (statement != null || request == null || !request.sql().trim().matches("(?is)SELECT\\b.*"))
			return this;
		String sql = request.sql().trim();
		tokens = new ArrayList<String>();
		Matcher matcher = TOKEN.matcher(sql);
		for (int at = 0; at < sql.length(); at = matcher.end())
		{
			if (!matcher.region(at, sql.length()).lookingAt())
				throw syntaxError(sql.substring(at));
			// Quoted names are kept with a leading backtick to tell them from strings and words.
			tokens.add(matcher.group(2) != null ? "`" + matcher.group(2) : matcher.group(3) != null ? "`" + matcher.group(3) : matcher.group(0).trim());
		}
		expect("SELECT");

		ExpressionList columns = new ExpressionList();
		do
		{
			String name = accept("*") ? "*" : name();
			String alias = accept("AS") ? name() : null;
			columns.add(new ColumnExpression(name, alias, null, alias != null, null, null));
		}
		while (accept(","));
		expect("FROM");
		List<String> parts = new ArrayList<String>();
		do
			parts.add(name());
		while (accept("."));
		while (parts.size() < 3)
			parts.add(0, null);
		TableRef table = TableRef.builder(parts.get(0), parts.get(1), parts.get(2)).build();
		FromClause where = accept("WHERE") ? condition() : null;
		if (peek() != null)
			throw syntaxError(peek());
		statement = new SelectQuery(columns, where, table);
		return this;
	}

	private FromClause condition() throws ProcessingException
	{
		FromClause left = comparisons();
		while (accept("OR"))
			left = new OrCondition(left, comparisons());
		return left;
	}

	private FromClause comparisons() throws ProcessingException
	{
		FromClause left = comparison();
		while (accept("AND"))
			left = new AndCondition(left, comparison());
		return left;
	}

	private FromClause comparison() throws ProcessingException
	{
		if (accept("("))
		{
			FromClause inner = condition();
			expect(")");
			return inner;
		}
		ColumnRef column = new ColumnRef(null, name());
		String symbol = next();
		ComparisonOperator operator = null;
		for (ComparisonOperator item : ComparisonOperator.values())
		{
			if (item.symbol.equals(symbol.equals("!=") ? "<>" : symbol))
				operator = item;
		}
		if (operator == null)
			throw syntaxError(symbol);
		return new BinaryComparison(column, operator, value());
	}

	// A string, a number, NULL, or ? for the request's next parameter.
	private LiteralExpression value() throws ProcessingException
	{
		String token = next();
		if (token.startsWith("'"))
			return new LiteralExpression(LiteralType.STRING, token.substring(1, token.length() - 1).replace("''", "'"));
		if (Character.isDigit(token.charAt(0)))
			return new LiteralExpression(LiteralType.NUMBER, token);
		if (token.equalsIgnoreCase("NULL"))
			return LiteralExpression.nullValue();
		if (!token.equals("?"))
			throw syntaxError(token);
		Object[] params = request.params();
		if (params == null || paramIndex >= params.length)
			throw ErrorFactory.create(400, ErrorCategory.SQL, "No value for parameter {0}.", paramIndex + 1);
		Object value = params[paramIndex++];
		if (value == null)
			return LiteralExpression.nullValue();
		return new LiteralExpression(value instanceof Number ? LiteralType.NUMBER : LiteralType.STRING, value.toString());
	}

	// A plain or quoted name; a quoted one comes from the tokenizer with a leading backtick.
	private String name() throws ProcessingException
	{
		String token = next();
		if (token.startsWith("`"))
			return token.substring(1);
		if (!Character.isLetter(token.charAt(0)) && token.charAt(0) != '_')
			throw syntaxError(token);
		return token;
	}

	private String peek()
	{
		return position < tokens.size() ? tokens.get(position) : null;
	}

	private String next() throws ProcessingException
	{
		if (position >= tokens.size())
			throw ErrorFactory.create(400, ErrorCategory.SQL, "Unexpected end of query: {0}", request.sql());
		return tokens.get(position++);
	}

	private boolean accept(String word)
	{
		if (peek() == null || !peek().equalsIgnoreCase(word))
			return false;
		position++;
		return true;
	}

	private void expect(String word) throws ProcessingException
	{
		if (!accept(word))
			throw syntaxError(peek() == null ? "" : peek());
	}

	private ProcessingException syntaxError(String near)
	{
		return ErrorFactory.create(400, ErrorCategory.SQL, "Syntax error near \"{0}\" in: {1}", near, request.sql());
	}

	@Override
	public String toString()
	{
		return String.valueOf(statement);
	}
}
