package CydaZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One HTTP call through HttpClient whose JSON answer is read into rows: the values at a path, nested
 * names joined with "_" (authed_user.access_token gives authed_user_access_token).
 */
public class HttpCall implements DataListener
{
	private final HttpRequest request;
	private final ResponseBuffer body = new ResponseBuffer();
	private List<DataRow> rows = new ArrayList<DataRow>();

	public HttpCall(HttpRequest request)
	{
		this.request = request;
	}

	/**
	 * Sends to the URL, with POST (and the form body, if any) or GET, and reads the rows at the
	 * path. An answer whose "ok" is false fails with its error.
	 */
	public void execute(String url, String formBody, String path, boolean post)
		throws ProcessingException
	{
		request.setUrl(url);
		HttpClient client = new HttpClient(request);
		client.setListener(this);
		if (formBody != null)
			client.setBodyText(formBody);
		body.reset();
		try
		{
			client.send(post ? "POST" : "GET");
		}
		finally
		{
			client.close();
		}

		JsonReader reader = new JsonReader(new ActionContextBuilder().build());
		reader.readRecords(new Hashtable<String, String>(), path, true);
		reader.parseText(body.getText());
		rows = reader.getRecords();
		if (rows.size() > 0 && !PropertyUtils.asBoolean(rows.get(0).getValue("ok"), true))
			throw ErrorFactory.create(196612, ErrorCategory.OAUTH, rows.get(0).getValue("error"));
	}

	public List<DataRow> getRows()
	{
		return rows;
	}

	@Override
	public void onData(int state, long blocks, int blockSize, byte[] messages)
	{
		if (state == 1)
			body.write(messages, 0, messages.length);
	}

	// Only the body is read.
	@Override
	public String getSourceName() { return ""; }
	@Override
	public void onId(int id) { }
	@Override
	public void onNamedWarning(String message, int id, String name) { }
	@Override
	public void onStatus(int status, String statusExtra) { }
	@Override
	public void onWarning(int messageId, String messageExtra) { }
	@Override
	public void onValue(int length, String type) { }
	@Override
	public void onHeader(String name, String value) { }
	@Override
	public void onTriple(int blockSize, String term, String blocks) { }
	@Override
	public void onFlags(String categoryName, boolean[] Flags) { }
	@Override
	public void onFull(String catalog, String schema, String table, String column, String type, boolean sortable) { }
	@Override
	public void onBytes(byte[] styleData, String styleCode, String schemaCode, String styleCodeName, boolean[] columnsDefn) { }
	@Override
	public void onLabel(String message) { }
	@Override
	public void onCount(int records) { }
	@Override
	public void onMixed(String repeatingGroupName, int updateCount, String recordCode) { }
}
