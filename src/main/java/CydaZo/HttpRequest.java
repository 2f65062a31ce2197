package CydaZo;

import java.util.Hashtable;

/**
 * What an HttpClient sends: address, content and accept types, authorization, extra headers,
 * redirect and timeout settings. The settings row may give a default "timeout" in seconds.
 */
public class HttpRequest
{
	private String url;
	private String contentType;
	private String acceptType;
	private String authorization;
	private boolean followRedirects;
	private int timeout;
	private Hashtable<String, String[]> headers = new Hashtable<String, String[]>();
	private byte[] body;
	private boolean binaryResponse;
	private java.io.OutputStream outputStream;

	public HttpRequest(DataRow properties, DataRow settings)
	{
		timeout = PropertyUtils.parseInt(settings.getValue("timeout"), 0) * 1000;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setAcceptType(String acceptType)
	{
		this.acceptType = acceptType;
	}

	public String getAcceptType()
	{
		return acceptType;
	}

	public void setAuthorization(String authorization)
	{
		this.authorization = authorization;
	}

	public String getAuthorization()
	{
		return authorization;
	}

	public void setFollowRedirects(boolean followRedirects)
	{
		this.followRedirects = followRedirects;
	}

	public boolean getFollowRedirects()
	{
		return followRedirects;
	}

	/** Milliseconds; 0 waits without limit. */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/** Extra request headers; a header with several values is sent once with them comma-joined. */
	public void setHeaders(Hashtable<String, String[]> headers)
	{
		this.headers = headers;
	}

	public Hashtable<String, String[]> getHeaders()
	{
		return headers;
	}

	/** A body set up by a RequestCustomizer, sent when the client has none of its own. */
	public void setBody(byte[] body)
	{
		this.body = body;
	}

	public byte[] getBody()
	{
		return body;
	}

	/** A binary response is taken as bytes only, not decoded as text. */
	public void setBinaryResponse(boolean binaryResponse)
	{
		this.binaryResponse = binaryResponse;
	}

	public boolean isBinaryResponse()
	{
		return binaryResponse;
	}

	/** Where a successful response's body goes in place of the listener. */
	public void setOutputStream(java.io.OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}

	public java.io.OutputStream getOutputStream()
	{
		return outputStream;
	}
}
