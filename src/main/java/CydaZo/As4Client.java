/*
 * A client component built on ComponentBase. It passes its events, header changes and attachments
 * on to a ClientEventListener, which is the owner when the owner implements that interface.
 * Configuration strings go through applySetting, which either answers a query or stores the new
 * value. Setting ResponseFile loads a saved response from disk. It takes the header text from the
 * start of the file unless ResponseHeaders was set before, parses it, and then runs the headers,
 * body and parts through processResponse.
 */
package CydaZo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class As4Client extends ComponentBase
{
	private ClientEventListener listener = null;
	private String postToFile = null;
	private boolean includeHeaders = true;
	private String messageHeaders = null;
	private String responseFile = null;
	private String responseHeaders = null;

	public As4Client(Object owner, Object bound)
	{
		super("AS4Client", owner, bound);

		if (owner instanceof ClientEventListener)
		{
			listener = (ClientEventListener)owner;
		}
	}

	@Override
	protected ResponseData receive(final RequestInfo request, MessageInfo message, final int offset, final int length)
	{
		// Stores the base class's result in the inherited response field as well as returning it,
		// so later response handling can read it.
		response = super.receive(request, message, offset, length);
		return response;
	}

	private void processResponse()
	{
		// The order is fixed: headers first, then the body, then the parts. applySetting calls
		// this only after it has set the header text and responseStream.
		parseResponseHeaders();
		readResponseBody();
		handleResponseParts(getResponseParts());
	}

	@Override
	protected String applySetting(ConfigValue setting) throws WrappedException
	{
		// Each branch either returns the current value as a string for a query or applies the new
		// value. Applied settings fall through to return "", and names that aren't handled here go
		// to the base class.
		if (setting.is("AuthScheme"))
		{
			if (setting.isQuery()) return getAuthScheme() + "";
			else setAuthScheme(setting.getInt());
		}
		else if (setting.is("User"))
		{
			if (setting.isQuery()) return getUser() + "";
			else setUser(setting.getValue());
		}
		else if (setting.is("Password"))
		{
			if (setting.isQuery()) return getPassword() + "";
			else setPassword(setting.getValue());
		}
		else if (setting.is("PostToFile"))
		{
			if (setting.isQuery()) return postToFile;
			else postToFile = setting.getValue();
		}
		else if (setting.is("IncludeHeaders"))
		{
			// Booleans are reported as the words True and False.
			if (setting.isQuery()) return includeHeaders ? "True" : "False";
			else includeHeaders = setting.getBoolean();
		}
		else if (setting.is("MessageHeaders") && setting.isQuery())
		{
			// Only queries are answered here. Setting MessageHeaders fails this test and falls
			// through to the base class's applySetting.
			return messageHeaders;
		}
		else if (setting.is("ResponseHeaders"))
		{
			if (setting.isQuery()) return responseHeaders;
			else responseHeaders = setting.getValue();
		}
		else if (setting.is("ResponseFile"))
		{
			if (setting.isQuery()) return responseFile;
			else
			{
				InputStream is = null;
				responseFile = setting.getValue();
				try 
				{
					is = new FileInputStream(responseFile);
					// Header lines are read from the file only when ResponseHeaders is empty.
					// Reading stops at the first empty line or when no more bytes are available,
					// and each line gets CRLF appended.
					if (PropertyUtils.isEmpty(responseHeaders)) 
					{
						responseHeaders = "";
						while(true)
						{
							String currentLine = readLine(is);
							if (currentLine.length() <= 0) break;
							responseHeaders += currentLine;
							responseHeaders += "\r\n";
							//continue reading as long as there are bytes to read
							if (is.available() > 0)
							{
								continue;
							}
							break;
						}
					}
					parseHeaderText(responseHeaders);
					// The open file stream becomes the response stream before processResponse
					// reads the body from it. The finally block then closes it, so all reading
					// must finish inside processResponse.
					responseStream = is;
					processResponse();
				}
				catch (Exception ex) 
				{
					// Any failure, including a missing file or a parse error, reaches the caller
					// as a WrappedException.
					throw new WrappedException(ex);
				}
				finally 
				{
					if (is != null) 
					{
						try 
						{
							// A failure to close is ignored, so it can't replace the result or an
							// exception already thrown.
							is.close();
						}
						catch (IOException ioex) 
						{
						}
					}
				}
			}
		}
		else return super.applySetting(setting);
		return "";
	}

	@Override
	protected void resetSession()
	{
		super.resetSession();
	}

	@Override
	protected void closeSession()
	{
		super.closeSession();
	}

	@Override
	public void setHeader(String name, String value)
	{
		super.setHeader(name, value);

		if (listener != null)
		{
			// Here the base class stores the header before the listener is told.
			listener.onSetHeader(name, value);
		}
	}
	@Override
	public void attachText(String id, String contentType, String name, String data)
	{
		if (listener != null)
		{
			// The reverse of setHeader: the listener hears of the attachment before the base class
			// stores it.
			listener.onAttachText(id, contentType, name, data);
		}
		super.attachText(id, contentType, name, data);
	}
	@Override
	public void attachBytes(String id, String contentType, String name, byte[] data)
	{
		if (listener != null)
		{
			listener.onAttachBytes(id, contentType, name, data);
		}
		super.attachBytes(id, contentType, name, data);
	}

	//////////
	//event overrides
	////////
	@Override
	public void onStatus(int code, String description)
	{
		if (listener != null)
		{
			// Each event override forwards to the listener only when one is set, and otherwise the
			// event is dropped.
			listener.onStatus(code, description);
		}
	}

	@Override
	public void onWarning(int code, String description)
	{
		if (listener != null)
		{
			listener.onWarning(code, description);
		}
	}

	@Override
	public void onProgress(int percent)
	{
		if (listener != null)
		{
			listener.onProgress(percent);
		}
	}

	@Override
	public void onError(int code, String description)
	{
		if (listener != null)
		{
			listener.onError(code, description);
		}
	}

	@Override
	public void onHeader(String field, String value)
	{
		if (listener != null)
		{
			listener.onHeader(field, value);
		}
	}

	@Override
	public void onFile(String id, String name, String location, String contentType, String details, boolean flag)
	{
		if (listener != null)
		{
			listener.onFile(id, name, location, contentType, details, flag);
		}
	}

	@Override
	public void onCount(int count)
	{
		if (listener != null)
		{
			listener.onCount(count);
		}
	}

	@Override
	public void onData(int connectionId, long position, int length, byte[] data)
	{
		if (listener != null)
		{
			listener.onData(connectionId, position, length, data);
		}
	}

	@Override
	public void onFileInfo(String id, String names[], String location, boolean accepted[])
	{
		if (listener != null)
		{
			listener.onFileInfo(id, names, location, accepted);
		}
	}
}
