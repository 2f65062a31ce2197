package CydaZo;

import java.util.Hashtable;

/**
 * Sends one authenticated HTTP request, streams the JSON body into a reader, checks the ok/error
 * fields and passes any next cursor to the page provider.
 */
public class HttpPagedRequest implements Action, DataListener, ResponseFilter
{
	private Exception lastError;
	private JsonReader jsonReader;

	private TextDecoder textDecoder;

	private ActionContext request;
	private HttpClient httpClient;

	private ResponseBuffer responseBuffer = new ResponseBuffer();
	private boolean isDownload;
	private boolean binaryResponse;
	private DataRow response;
	private boolean isStoredProcedure = false;
	private RequestCustomizer requestCustomizer = null;
	private String postContentType = "";

	public HttpPagedRequest()
	{
	}

	public HttpPagedRequest(RequestCustomizer requestCustomizer)
	{
		this.requestCustomizer = requestCustomizer;
	}

	@Override
	public void execute(ActionContext request)
		throws ProcessingException
	{
		this.request = request;

		// Download mode buffers the whole body instead of only its first 2 KB.
		isDownload = PropertyUtils.equalsIgnoreCase(request.getString("operationname"), "DownloadFile");

		runRequest(request.getString("url"), request.getString("requesttype")
			, request.getString("repeatElementXpath"), request.getParams()
			, request.getString("postdata"));
	}

	public void executeWithProperties(String url, String type, String xpath, DataRow property)
		throws ProcessingException
	{
		executeWithBody(url, type, xpath, property, null);
	}

	public void executeWithBody(String url, String type, String xpath, DataRow property, String body)
		throws ProcessingException
	{
		// Without an ActionContext a fresh empty one is built, so the getString lookups in
		// runRequest have a context to read.
		this.request = new ActionContextBuilder().build();

		runRequest(url, type, xpath, property, body);
	}

	public byte[] fetchBytes(String method, HttpRequest properties)
		throws ProcessingException
	{
		// An existing context is reused; only a missing one is replaced.
		if (this.request == null)
			this.request = new ActionContextBuilder().build();

		this.isDownload = true;
		this.binaryResponse = properties.isBinaryResponse();

		this.jsonReader = new JsonReader(request);

		responseBuffer.reset();
		this.httpClient = new HttpClient(properties);
		this.httpClient.setListener(this);

		try
		{
			this.httpClient.send(method);
		}
		finally
		{
			this.httpClient.close();
		}

		return responseBuffer.toByteArray();
	}

	public void runRequest(String url, String type, String xpath, DataRow property,
		String postBody)
		throws ProcessingException
	{
		isStoredProcedure = PropertyUtils.asBoolean(property.getValue("IsStoredProcedure"), false);
		lastError = null;
		responseBuffer.reset();

		this.jsonReader = new JsonReader(request);
		jsonReader.setFirstPage(true);
		jsonReader.setMultiple(false);
		jsonReader.setStrict(false);

		// ConversationMembers responses are read from their own root instead of the default one.
		if (!PropertyUtils.equalsIgnoreCase(property.getValue("tableName"), "ConversationMembers"))
			jsonReader.setRootPath(JsonReader.DEFAULT_ROOT);
		textDecoder = new TextDecoder("UTF8", this);

		HttpRequest properties = new HttpRequest(property, ColumnUtils.getSettings(request));
		properties.setHeaders(getErrorPaths());
		this.httpClient = new HttpClient(properties);

		// A customizer replaces the default body and content-type setup entirely, including the
		// postBody handling.
		if (requestCustomizer != null)
		{
			//customized by users
			requestCustomizer.customize(properties);
		}
		else
		{
			if (!PropertyUtils.isEmpty(postBody))
			{
				this.httpClient.setBodyText(postBody);
				properties.setContentType("application/json");
				properties.setAcceptType("application/json");
			}
			else
			{
				properties.setContentType("application/x-www-form-urlencoded");

				if (PropertyUtils.isEmpty(postContentType))
					properties.setAcceptType("application/x-www-form-urlencoded");
				else
					properties.setAcceptType(postContentType);
			}
		}

		properties.setFollowRedirects(true);

		// A bearer token is required; the request is refused before anything is sent.
		if (PropertyUtils.isEmpty(property.getValue("accesstoken")))
			throw ErrorFactory.create(
				196611,
				ErrorCategory.OAUTH,
				"The connection property '{0}' must be specified.",
				"OAuthAccessToken");

		properties.setAuthorization("Bearer " + property.getValue("accesstoken"));

		this.httpClient.setListener(this);

		properties.setUrl(url);

		if (request.getObject("postdatabytes") != null)
			this.httpClient.setBodyBytes((byte[])request.getObject("postdatabytes"));

		// Below verbosity 3 requests time out after 10000.
		if (PropertyUtils.parseInt(request.getString("verbosity"), 0) < 3)
			properties.setTimeout(10000);

		Hashtable<String, String> paths = new Hashtable<String, String>();
		for (int i = 0; i < request.getCount("aggregatexpaths"); i++)
			paths.put(request.getStringAt("aggregatexpaths", i).toLowerCase(), request.getStringAt(
				"aggregatenames", i).toLowerCase());

		jsonReader.setAggregates(paths);
		Hashtable<String, String> columnPaths = new Hashtable<String, String>();

		// Cursor paging is the default; limit/offset paging is used only when either paging
		// setting is present.
		boolean usingCursor = PropertyUtils.isEmpty(request.getString("LimitOffsetPaging"))
			&& PropertyUtils.isEmpty(property.getValue("limitSet"));

		if (usingCursor)
		{
			columnPaths.put(
				"/json/response_metadata/next_cursor"
				, "rows@next");
		}
		else
		{
			String destPath = request.getString("LimitOffsetPaging");
			// Limit/offset paging reads count, page and pages under the configured path prefix,
			// e.g. prefix "/json/paging/" gives "/json/paging/count".
			columnPaths.put(destPath + "count", "pagelimit");
			columnPaths.put(destPath + "page", "pageoffset");
			columnPaths.put(destPath + "pages", "totalpages");
		}

		if (!PropertyUtils.isEmpty(property.getValue("subrepeatelementxpath")))
			jsonReader.setSubRepeatXpath(property.getValue("subrepeatelementxpath"));

		this.jsonReader.readRecords(columnPaths, xpath, true);

		try
		{
			this.httpClient.send(type);
		}
		catch (Exception ex)
		{
			// too many requests
			if (this.httpClient.getStatusCode() == 429)
			{
				throw ErrorFactory.create(ex,
					new ErrorDetail.Builder()
						.setCode(262148)
						.setCategory(ErrorCategory.HTTP)
						.setProperty(ErrorFactory.MESSAGE_KEY, PropertyUtils.getMessage(ex))
						.build());
			}

			throw ex;
		}
		finally
		{
			this.httpClient.close();
		}

		if (!PropertyUtils.asBoolean(property.getValue("isUploadCall"), false))
		{
			// An empty result may still be an error body or carry a next cursor, so the buffered
			// text is parsed again from "/json". Only the first 2048 bytes are buffered unless
			// downloading.
			if (this.jsonReader.getRecordCount() == 0)
			{
				// No records were read: read the buffered response again with a new
				// reader to check for errors and the next cursor.
				JsonReader errorReader = new JsonReader(this.request);
				errorReader.readRecords(columnPaths, "/json", true);
				errorReader.parseText(responseBuffer.getText());

				// Assumes the reparse yields at least one record.
				DataRow record = errorReader.getRecords().get(0);
				checkResponse(record);

				if (usingCursor)
				{
					String nextcursor = record.getValue("rows@next");

					if (!PropertyUtils.isEmpty(nextcursor))
					{
						// A non-empty cursor is handed to the page provider so the next page can
						// be requested; no provider means no further paging.
						PageProvider provider = (PageProvider)request.getObject("PageProvider");
						if (provider != null)
							provider.next(nextcursor);
					}
				}
			}
			else
			{
				checkResponse(jsonReader.getRecords().get(0));

				setResponse(jsonReader.getRecords().get(0));
				this.jsonReader.reset();
			}

			// A decode or parse failure during streaming is reported only after the response
			// checks.
			if (lastError != null)
				SlackApiRoutes.rethrowApiError(responseBuffer.getText(), this.httpClient.getStatusCode(), lastError);
		}
	}

	public void setResponse(DataRow response)
	{
		this.response = response;
	}

	public DataRow getResponse()
	{
		return this.response;
	}

	/**
	 * A missing "ok" counts as success. not_found, and internal_error or invalid_call_id under
	 * status 200, get an error named by the API code; all others get code 262146 with any
	 * response_metadata messages appended.
	 */
	private void checkResponse(DataRow record)
		throws ProcessingException
	{
		if (!PropertyUtils.asBoolean(record.getValue("ok"), true))
		{
			// not_found, or internal_error / invalid_call_id with status 200, get a dedicated
			// error unless the call is a stored procedure
			if ((PropertyUtils.equalsIgnoreCase(record.getValue("error"), "not_found")
				|| (this.httpClient.getStatusCode() == 200
					&& (PropertyUtils.equalsIgnoreCase(record.getValue("error"), "internal_error")
					|| PropertyUtils.equalsIgnoreCase(record.getValue("error"), "invalid_call_id"))))
				&& !isStoredProcedure)
				throw ErrorFactory.create(record.getValue("error"),
					ErrorFactory.fromDetail(
						new ErrorDetail(record.getValue("error"))));

			String error = PropertyUtils.isEmpty(record.getValue("error")) ? record.getValue("errors_error")
				: record.getValue("error");

			String errorMessage = error + (PropertyUtils.isEmpty(record.getValue("response_metadata_messages")) ? ""
				: record.getValue("response_metadata_messages"));
			throw ErrorFactory.create(
				262146,
				ErrorCategory.HTTP,
				errorMessage);
		}
	}

	@Override
	public String getSourceName()
	{
		return "";
	}

	@Override
	public void onId(int id)
	{
	}

	@Override
	public void onNamedWarning(String message, int id, String name)
	{
	}

	@Override
	public void onStatus(int status, String statusExtra)
	{
	}

	@Override
	public void onWarning(int messageId, String messageExtra)
	{
	}

	@Override
	public void onValue(int length, String type)
	{
	}

	@Override
	public void onHeader(String name, String value)
	{
		if (PropertyUtils.equalsIgnoreCase(name, "content-type"))
			jsonReader.setContentType(value);
	}

	@Override
	public void onTriple(int blockSize, String term, String blocks)
	{

	}

	@Override
	public void onFlags(String categoryName, boolean[] Flags)
	{
	}

	@Override
	public void onFull(String catalog, String schema, String table, String column, String type, boolean sortable)
	{
	}

	@Override
	public void onBytes(byte[] styleData, String styleCode, String schemaCode,
		String styleCodeName, boolean[] columnsDefn)
	{
	}

	@Override
	public void onLabel(String message)
	{
	}

	@Override
	public void onCount(int records)
	{
	}

	@Override
	public void onMixed(String repeatingGroupName, int updateCount, String recordCode)
	{
	}

	/**
	 * Only state 1 carries body data; each chunk is decoded and parsed as it arrives, and failures
	 * are kept in lastError instead of thrown.
	 */
	@Override
	public void onData(int state, long blocks, int blockSize, byte[] messages)
	{
		if (state == 1)
		{
			try
			{
				if (responseBuffer.size() < 2048 || this.isDownload)
					responseBuffer.write(messages);

				if (!binaryResponse)
					textDecoder.decode(messages, 0, messages.length);
			}
			catch (Exception e)
			{
				this.lastError = e;
			}
		}
	}

	@Override
	public void writeChars(char[] sourceData, int start, int end)
		throws Exception
	{
		this.jsonReader.parse(sourceData, start, end);
	}

	public Hashtable<String, String[]> getErrorPaths()
	{
		Hashtable<String, String[]> result = new Hashtable<String, String[]>();
		result.put("errormessagepath", new String[] {"/json/error", "/json/response_metadata/messages"});
		return result;
	}
}
