package CydaZo;

/**
 * What a table action reads a page with, taken from the context by initBase: the query builder
 * ("source"), the request parameters (props), the table's options, its columns ("columns"), the
 * row writer (the context itself), the query's settings ("settings") and the signed-in user's
 * info ("userinfo": userId, baseurl; initColumns gets it when not given).
 */
public abstract class BaseTable {
	protected SlackQueryBuilder source;
	protected DataRow props;
	protected ConnectionConfig options;
	protected Schema columns;
	protected ActionContext writer;
	protected QuerySettings settings;
	protected DataRow userInfo;
	protected String tableName;

	protected void initBase(ActionContext context) throws ProcessingException {
		writer = context;
		props = context.getParams();
		source = (SlackQueryBuilder) context.getObject("source");
		columns = (Schema) context.getObject("columns");
		settings = (QuerySettings) context.getObject("settings");
		userInfo = (DataRow) context.getObject("userinfo");
		tableName = columns == null ? null : columns.getName();
		options = tableName == null ? new ConnectionConfig() : new SchemaContext().getOptions(tableName);
	}

	/**
	 * Gets what some columns are made from, when the context has not given it: the signed-in
	 * user's id (userId) and the workspace address (baseurl), from auth.test.
	 */
	protected void initColumns() throws ProcessingException {
		if (userInfo != null)
			return;
		HttpPagedRequest request = new HttpPagedRequest();
		request.executeWithProperties("https://slack.com/api/auth.test", "GET", "/json", props);
		userInfo = new DataRow();
		userInfo.set("userId", request.getResponse().getValue("user_id"));
		userInfo.set("baseurl", request.getResponse().getValue("url"));
	}
}
