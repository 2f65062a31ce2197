package CydaZo;

import java.io.IOException;
import java.io.InputStream;

public class SlackFileUpload extends BaseTable implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		prepare(context);

		Connection2 connection = (Connection2)context.getObject("connection");

		String fileName  = context.getInput("FileName");
		String fullPath  = context.getInput("FullPath");
		long   size      = PropertyUtils.parseLong(context.getInput("Size"), 0L);
		String altTxt    = context.getInput("AltTxt");
		String snippet   = context.getInput("SnippetType");
		String title     = context.getInput("Title");
		String channelId = context.getInput("ChannelId");
		String initial   = context.getInput("InitialComment");
		String threads   = context.getInput("ThreadTs");

		InputStream dataStream = (InputStream)context.getObject("stream:Content");

		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------");
		// A fixed boundary is used when the test property is set, so request bodies stay
		// repeatable.
		sb.append(( PropertyUtils.isNullOrEmpty(properties.get("__httptestfile")) ? PropertyUtils.newGuid() : ( "32b1e78a-ebdf-9863-3fd8-b303077208a5" ) ));

		MultipartContent parts = new MultipartContent();
		parts.setBoundary(sb.toString());

		// FullPath has priority over streamed content; content alone also needs FileName.
		if(!PropertyUtils.isNullOrEmpty(fullPath))
		{
			dataStream = FileUtil.openStream(engine,fullPath,2);
			connection.logActivity("diskio","UploadFile");
		}
		else if(dataStream != null)
		{
			fullPath = PropertyUtils.nvl(fileName,"");

			if(PropertyUtils.isNullOrEmpty(fullPath))
			{
				throw ProviderErrors.create(393219, ErrorSource.SQL,
						"Column {0} is required to execute this Stored Procedure.", "Content AND FileName");
			}
		}
		else
		{
			throw ProviderErrors.create(393219, ErrorSource.SQL,
					"Column {0} is required to execute this Stored Procedure.", "FullPath OR (Content AND FileName)");
		}

		if(PropertyUtils.isNullOrEmpty(fileName))
		{
			try
			{
				fileName = PropertyUtils.getFileName(fullPath);
			}
			catch(IOException e)
			{
				throw ErrorFactory2.wrap(e);
			}
		}

		String _urlParam = context.getInput("urlParam");
		// urlParam is a format pattern that gets the URL-encoded file name and the size in bytes.
		_urlParam = PropertyUtils.format(_urlParam, new String[] {PropertyUtils.urlEncode(fileName),PropertyUtils.longToString(size)});

		String _url = "https://slack.com/api/" + _urlParam;

		if(!PropertyUtils.isNullOrEmpty(altTxt))
		{
			_url = _url + "&alt_txt=" + PropertyUtils.urlEncode(altTxt);
		}
		if(!PropertyUtils.isNullOrEmpty(snippet))
		{
			_url = _url + "&snippet_type=" + PropertyUtils.urlEncode(snippet);
		}
		properties.set("url",_url);
		properties.set("requesttype","get");
		properties.set("repeatelementxpath","/json");

		HttpPagedRequest req = new HttpPagedRequest();
		// The first call reserves an upload and returns file_id and upload_url, which stay empty
		// when no row comes back.
		DataRow[]        row = engine.executeRequest(req,properties);

		String _fileId    = "";
		String _uploadUrl = "";

		if(row.length > 0)
		{
			_fileId    = row[0].getValue("file_id");
			_uploadUrl = row[0].getValue("upload_url");
		}

		try
		{
			// The part's filename and type come from fullPath, which equals FileName for streamed
			// content; types not in the table get an empty Content-Type.
			parts.addPart(dataStream).addHeader( "Content-Disposition: form-data; name=\"file\"; filename=\"" + PropertyUtils.getFileName(fullPath) + "\"" ).addHeader( "Content-Type: " + mimeTypeOf( PropertyUtils.getExtension(fullPath) ) );
		}
		catch(IOException e)
		{
			throw ErrorFactory2.wrap(e);
		}

		properties.set("url",_uploadUrl);
		properties.set("requesttype","POST");
		properties.set("isUploadCall","true");

		try
		{
			HttpPagedRequest r = new HttpPagedRequest(parts);
			r.executeWithProperties(_uploadUrl, "POST", "/json", properties);
		}
		catch(Exception e)
		{
			throw ErrorFactory2.wrap(e);
		}


		_url = "https://slack.com/api/files.completeUploadExternal?files=";

		JsonPathWriter family = new JsonPathWriter();
		family.set("/json/id",_fileId,JsonValueType.STRING);

		if(!PropertyUtils.isNullOrEmpty(title))
		{
			family.set("/json/title",title,JsonValueType.STRING);
		}
		// The completion call takes a one-element JSON array holding the file id and an optional
		// title.
		_url = _url + PropertyUtils.urlEncode( "[" + family.toString() + "]" );

		if(!PropertyUtils.isNullOrEmpty(channelId))
		{
			// channel_id and thread_ts go into the URL without encoding, while initial_comment is
			// encoded.
			_url = _url + "&channel_id=" + channelId;
		}
		if(!PropertyUtils.isNullOrEmpty(initial))
		{
			_url = _url + "&initial_comment=" + PropertyUtils.urlEncode( initial );
		}
		if(!PropertyUtils.isNullOrEmpty(threads))
		{
			_url = _url + "&thread_ts=" + threads;
		}

		properties.set("url",_url);
		properties.set("requesttype","POST");
		properties.set("repeatelementxpath","/json/files");

		// The upload body is cleared so the completion request is not sent with it.
		engine.setAttribute("postdatabytes",null);
		properties.set("isUploadCall","false");

		try
		{
			req = new HttpPagedRequest();
			req.executeWithProperties(_url, "POST", "/json/files", properties);

			// Success is set to false only when no response object comes back.
			if(req.getResponse()!=null)
			{
				engine.addResult("Success","true");
			}
			else
			{
				engine.addResult("Success","false");
			}
			engine.commitRow();
		}
		catch(Exception e)
		{
			throw ErrorFactory2.wrap(e);
		}
	}


	// ------------------------------------------------------------------------------------

	@Override
	public String getName()
	{
		return "";
	}

	// ------------------------------------------------------------------------------------

	private String mimeTypeOf(String pathToFile)
	{
		java.util.Hashtable types = new java.util.Hashtable();

		types.put(".csv", "text/csv");
		types.put(".jpeg", "image/jpeg");
		types.put(".jpg", "image/jpeg");
		types.put(".png", "image/png");
		types.put(".gif", "image/gif");
		types.put(".svg", "image/svg+xml");
		types.put(".pdf", "application/pdf");

		if(types.containsKey( PropertyUtils.toLowerCase( pathToFile ) ))
		{
			return (String)types.get(PropertyUtils.toLowerCase( pathToFile ));
		}

		return "";
	}

	// ------------------------------------------------------------------------------------
}
