/*
 * Stored-procedure action that uploads a file to Slack in three requests. The first asks the API
 * for an upload URL and file id, the second posts the content there as multipart form data, and
 * the third completes the upload with an optional title, channel, comment and thread. Input comes
 * from the action context, either a file path or a content stream plus a file name. The inherited
 * props and writer carry request settings from one call to the next, and the result is one row
 * with a Success value.
 */
package CydaZo;

import java.io.IOException;
import java.io.InputStream;

public class SlackFileUpload extends BaseTable implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		initBase(context);

		SlackConnection connection = (SlackConnection)context.getObject("connection");

		String fileName  = context.getString("FileName");
		String fullPath  = context.getString("FullPath");
		// Size falls back to 0 through parseLong's default argument and is used only in the first
		// request's URL.
		long   size      = PropertyUtils.parseLong(context.getString("Size"), 0L);
		String altTxt    = context.getString("AltTxt");
		String snippet   = context.getString("SnippetType");
		String title     = context.getString("Title");
		String channelId = context.getString("ChannelId");
		String initial   = context.getString("InitialComment");
		String threadTs   = context.getString("ThreadTs");

		InputStream dataStream = (InputStream)context.getObject("stream:Content");

		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------");
		// The boundary is dashes followed by a new GUID, or by a fixed suffix when the
		// __httptestfile property is set, which makes the boundary identical on every run in that
		// case.
		sb.append(( PropertyUtils.isEmpty(props.getValue("__httptestfile")) ? PropertyUtils.newGuid() : ( "32b1e78a-ebdf-9863-3fd8-b303077208a5" ) ));

		MultipartContent parts = new MultipartContent();
		parts.setBoundary(sb.toString());

		// A FullPath takes priority over a supplied stream: the file is opened and replaces the
		// stream. Without a path, a stream needs a FileName, which then also stands in as the
		// path. With neither, an error names the required columns.
		if(!PropertyUtils.isEmpty(fullPath))
		{
			dataStream = FileUtil.openStream(writer,fullPath,2);
			connection.logActivity("diskio","UploadFile");
		}
		else if(dataStream != null)
		{
			fullPath = PropertyUtils.firstNonEmpty(fileName,"");

			if(PropertyUtils.isEmpty(fullPath))
			{
				throw ErrorFactory.create(393219, ErrorCategory.SQL,
						"Column {0} is required to execute this Stored Procedure.", "Content AND FileName");
			}
		}
		else
		{
			throw ErrorFactory.create(393219, ErrorCategory.SQL,
					"Column {0} is required to execute this Stored Procedure.", "FullPath OR (Content AND FileName)");
		}

		// An empty FileName is derived from the path through getFileName.
		if(PropertyUtils.isEmpty(fileName))
		{
			try
			{
				fileName = PropertyUtils.getFileName(fullPath);
			}
			catch(IOException e)
			{
				throw ErrorFactory.wrap(e);
			}
		}

		String _urlParam = context.getString("urlParam");
		// urlParam is a template filled with the encoded file name as the first value and the size
		// as the second, for example report.csv and 1024.
		_urlParam = PropertyUtils.format(_urlParam, new String[] {PropertyUtils.encode(fileName),PropertyUtils.longToString(size)});

		String _url = "https://slack.com/api/" + _urlParam;

		// Optional alt text and snippet type are appended as URL-encoded query parameters.
		if(!PropertyUtils.isEmpty(altTxt))
		{
			_url = _url + "&alt_txt=" + PropertyUtils.encode(altTxt);
		}
		if(!PropertyUtils.isEmpty(snippet))
		{
			_url = _url + "&snippet_type=" + PropertyUtils.encode(snippet);
		}
		props.set("url",_url);
		props.set("requesttype","get");
		props.set("repeatelementxpath","/json");

		HttpPagedRequest req = new HttpPagedRequest();
		DataRow[]        row = writer.executeRequest(req,props);

		String _fileId    = "";
		String _uploadUrl = "";

		// If the first call returns no rows, the file id and upload URL stay empty, and the later
		// calls still run with those empty values.
		if(row.length > 0)
		{
			_fileId    = row[0].getValue("file_id");
			_uploadUrl = row[0].getValue("upload_url");
		}

		try
		{
			// The part's file name and content type come from fullPath, not FileName; an extension
			// missing from mimeTypeOf gives an empty Content-Type value.
			parts.addPart(dataStream).addHeader( "Content-Disposition: form-data; name=\"file\"; filename=\"" + PropertyUtils.getFileName(fullPath) + "\"" ).addHeader( "Content-Type: " + mimeTypeOf( PropertyUtils.getExtension(fullPath) ) );
		}
		catch(IOException e)
		{
			throw ErrorFactory.wrap(e);
		}

		props.set("url",_uploadUrl);
		props.set("requesttype","POST");
		// isUploadCall is true only for this multipart request and is set back to false before the
		// completion call.
		props.set("isUploadCall","true");

		try
		{
			HttpPagedRequest r = new HttpPagedRequest(parts);
			r.executeWithProperties(_uploadUrl, "POST", "/json", props);
		}
		catch(Exception e)
		{
			throw ErrorFactory.wrap(e);
		}


		// The completion request sends a one-element JSON array that wraps the file entry,
		// URL-encoded into the files parameter.
		_url = "https://slack.com/api/files.completeUploadExternal?files=";

		JsonPathWriter fileEntry = new JsonPathWriter();
		fileEntry.set("/json/id",_fileId,JsonValueType.STRING);

		if(!PropertyUtils.isEmpty(title))
		{
			fileEntry.set("/json/title",title,JsonValueType.STRING);
		}
		_url = _url + PropertyUtils.encode( "[" + fileEntry.toString() + "]" );

		if(!PropertyUtils.isEmpty(channelId))
		{
			// channel_id and thread_ts are appended as given, while initial_comment is
			// URL-encoded.
			_url = _url + "&channel_id=" + channelId;
		}
		if(!PropertyUtils.isEmpty(initial))
		{
			_url = _url + "&initial_comment=" + PropertyUtils.encode( initial );
		}
		if(!PropertyUtils.isEmpty(threadTs))
		{
			_url = _url + "&thread_ts=" + threadTs;
		}

		props.set("url",_url);
		props.set("requesttype","POST");
		props.set("repeatelementxpath","/json/files");

		// postdatabytes is cleared on the writer before the completion call is made.
		writer.setObject("postdatabytes",null);
		props.set("isUploadCall","false");

		try
		{
			req = new HttpPagedRequest();
			req.executeWithProperties(_url, "POST", "/json/files", props);

			// Success reflects only whether a response object came back, not what the response
			// contains.
			if(req.getResponse()!=null)
			{
				writer.put("Success","true");
			}
			else
			{
				writer.put("Success","false");
			}
			writer.endRow();
		}
		catch(Exception e)
		{
			throw ErrorFactory.wrap(e);
		}
	}


	// ------------------------------------------------------------------------------------

	@Override
	public String getName()
	{
		// Returns an empty name.
		return "";
	}

	// ------------------------------------------------------------------------------------

	private String mimeTypeOf(String extension)
	{
		// Lookup is keyed by the extension including its dot, after normalizeKey. For example,
		// .png gives image/png, while an unlisted extension yields an empty string.
		java.util.Hashtable types = new java.util.Hashtable();

		types.put(".csv", "text/csv");
		types.put(".jpeg", "image/jpeg");
		types.put(".jpg", "image/jpeg");
		types.put(".png", "image/png");
		types.put(".gif", "image/gif");
		types.put(".svg", "image/svg+xml");
		types.put(".pdf", "application/pdf");

		if(types.containsKey( PropertyUtils.normalizeKey( extension ) ))
		{
			return (String)types.get(PropertyUtils.normalizeKey( extension ));
		}

		return "";
	}

	// ------------------------------------------------------------------------------------
}
