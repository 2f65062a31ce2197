package CydaZo;

import java.util.List;
import java.util.Map;

/**
 * The host's part around the connector: starts the Web API stand-in, points the connector at it,
 * and runs statements through the connector's classes as the driver's engine would.
 */
class SlackHost
{
	static final String TOKEN = "xoxp-test";
	final SlackWebApi api;
	final SchemaContext schemas = new SchemaContext();
	int pageSize = 200;

	SlackHost() throws Exception
	{
		api = new SlackWebApi(0).start();
		api.addToken(TOKEN, "U1");
		api.add("team", "id", "T1", "name", "Team One", "domain", "teamone");
		System.setProperty(HttpClient.ORIGIN_PROPERTY, api.getOrigin());
	}

	static FromClause eq(String column, String value)
	{
		return new BinaryComparison(new ColumnRef(null, column), ComparisonOperator.EQUAL, new LiteralExpression(LiteralType.STRING, value));
	}

	static FromClause and(FromClause left, FromClause right)
	{
		return new AndCondition(left, right);
	}

	static ExpressionList<Expression> set(String... columnsAndValues)
	{
		ExpressionList<Expression> list = new ExpressionList<Expression>();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			list.add((Expression)eq(columnsAndValues[i], columnsAndValues[i + 1]));
		return list;
	}

	static TableRef table(String name)
	{
		return TableRef.of(name).build();
	}

	/** SELECT * FROM table [WHERE where]: every page's rows, through one query builder. */
	List<Map<String, String>> select(String table, FromClause where) throws ProcessingException
	{
		return select(table, where, null);
	}

	/** The same, for a query that needs only the given columns (all, for null). */
	List<Map<String, String>> select(String table, FromClause where, List<String> columns) throws ProcessingException
	{
		Schema schema = schemas.getSchema(table);
		ActionContext context = new ActionContextBuilder().build();
		context.getParams().set("accesstoken", TOKEN);
		context.getParams().set("pagesize", String.valueOf(pageSize));
		context.setObject("columns", schema);
		context.setObject("settings", new QuerySettings(-1, columns));
		context.setObject("source", builder(new SelectQuery(null, where, TableRef.of(table).build()), OperationType.SELECT, context));
		do
			new SlackPagingTable().execute(context);
		while (!PropertyUtils.isEmpty(context.getString("rows@next")));
		return context.getRows();
	}

	/** Runs an INSERT, UPDATE or DELETE: each URL the builder gives, with its JSON body if any; the last response. */
	DataRow execute(QueryNode statement, OperationType operation) throws ProcessingException
	{
		SlackQueryBuilder builder = builder(statement, operation, null);
		String body = null;
		boolean post = PropertyUtils.asBoolean(schemas.getOptions(statement.getTableName()).getProperty(
				operation == OperationType.INSERT ? "other:supportspostinsert" : "other:supportspostupdate"), false);
		DataRow response = null;
		for (String url : builder.buildRequestUrls())
		{
			if (post && operation != OperationType.DELETE)
				body = builder.buildJsonBody();
			DataRow props = new DataRow();
			props.set("accesstoken", TOKEN);
			HttpPagedRequest request = new HttpPagedRequest();
			request.executeWithBody(url, "POST", SlackApiRoutes.resolvePath(url, statement.getTableName()), props, body);
			response = request.getResponse();
		}
		return response;
	}

	// The query builder with the statement's WHERE conditions taken on, as the engine hands them over.
	SlackQueryBuilder builder(QueryNode statement, OperationType operation, ActionContext context) throws ProcessingException
	{
		String table = statement.getTableName();
		statement.setSchema(schemas.getSchema(table));
		SlackQueryBuilder builder = new SlackQueryBuilder(statement, operation);
		builder.setSchema(statement.getSchema());
		builder.setConfig(schemas.getOptions(table));
		if (statement.getWhere() != null)
		{
			offer(builder, statement.getWhere(), schemas.getSchema(table));
			builder.collectFilter(statement.getWhere());
		}
		if (context != null)
			for (Map.Entry<String, ColumnFilter> filter : builder.getFilters().entrySet())
				if (filter.getValue().getOperator() == ComparisonOperator.EQUAL)
					context.getInputRow().set(filter.getKey(), filter.getValue().getValue());
		return builder;
	}

	private static void offer(SlackQueryBuilder builder, Condition condition, Schema schema) throws ProcessingException
	{
		if (condition instanceof AndCondition)
		{
			offer(builder, ((AndCondition)condition).getLeft(), schema);
			offer(builder, ((AndCondition)condition).getRight(), schema);
		}
		else if (condition instanceof BinaryComparison)
		{
			BinaryComparison comparison = (BinaryComparison)condition;
			FilterArgs left = new FilterArgs();
			FilterArgs right = new FilterArgs();
			if (ColumnUtils.resolveCondition(comparison, left, right, schema, comparison.getOperator(), "OTHER:INTERNALNAME"))
				builder.supportsFilter(comparison.getOperator(), left, right, true);
		}
	}

	SlackConnection connection = new SlackConnection();

	/**
	 * EXEC operation through ApiOperationDispatcher: inputs are name, value pairs, a stream value
	 * handed over as the stream of that name. The output rows.
	 */
	List<Map<String, String>> exec(String operation, Object... inputs) throws ProcessingException
	{
		ActionContext context = new ActionContextBuilder().build();
		context.getParams().set("accesstoken", TOKEN);
		context.getParams().set("operationName", operation);
		context.getParams().set("constraintType", "PROCEDURE");
		context.setObject("connection", connection);
		for (int i = 0; i < inputs.length; i += 2)
		{
			if (inputs[i + 1] instanceof String)
				context.getInputRow().set((String)inputs[i], (String)inputs[i + 1]);
			else
				context.setObject("stream:" + inputs[i], inputs[i + 1]);
		}
		new ApiOperationDispatcher().execute(context);
		return context.getRows();
	}
}
