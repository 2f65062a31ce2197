package CydaZo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Base of the components: settings through config ("Name=Value" sets, "Name" reads), the request's
 * headers and attachments, a received response's headers and MIME parts, and the text slots of the
 * transforming reader. Events go to the on... methods, which subclasses forward.
 */
public class ComponentBase
{
	protected final String name;
	protected final Object owner;
	protected RequestInfo request = new RequestInfo();
	protected ResponseData response = new ResponseData();
	protected InputStream responseStream = null;
	protected TextBuffer transformOptions = new TextBuffer();
	protected TextBuffer result = new TextBuffer();

	private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	protected LogSink logSink = null;
	protected String inputData = "";
	protected String originalData = "";

	public ComponentBase(String name, Object owner, Object bound)
	{
		this.name = name;
		this.owner = owner;
	}

	public ComponentBase(Object owner, Object source)
	{
		this.name = getClass().getSimpleName();
		this.owner = owner;
	}

	/** Sets ("Name=Value", answers "") or reads ("Name") one setting. */
	public String config(String text) throws WrappedException
	{
		return applySetting(new ConfigValue(text));
	}

	protected String applySetting(ConfigValue setting) throws WrappedException
	{
		if (!setting.isQuery())
		{
			settings.put(setting.getName(), setting.getValue());
			return "";
		}
		String value = settings.get(setting.getName());
		if (value == null)
		{
			throw new WrappedException(601, name + ": unknown setting " + setting.getName());
		}
		return value;
	}

	public void reset() throws WrappedException
	{
		settings.clear();
		transformOptions.clear();
		result.clear();
	}

	public void setListener(LogSink sink)
	{
		logSink = sink;
	}

	public int getAuthScheme()
	{
		return Integer.parseInt(settings.getOrDefault("AuthScheme", "0"));
	}

	public void setAuthScheme(int value)
	{
		settings.put("AuthScheme", "" + value);
	}

	public String getUser()
	{
		return settings.getOrDefault("User", "");
	}

	public void setUser(String value)
	{
		settings.put("User", value);
	}

	public String getPassword()
	{
		return settings.getOrDefault("Password", "");
	}

	public void setPassword(String value)
	{
		settings.put("Password", value);
	}

	public void setHeader(String name, String value)
	{
		request.headers.add(new String[] { name, value });
	}

	public void attachText(String id, String contentType, String name, String data)
	{
		request.parts.add(new MessageInfo(id, contentType, name, data.getBytes(StandardCharsets.UTF_8)));
	}

	public void attachBytes(String id, String contentType, String name, byte[] data)
	{
		request.parts.add(new MessageInfo(id, contentType, name, data));
	}

	/** Hook for subclasses; the base answers with the response read so far. */
	protected ResponseData receive(RequestInfo request, MessageInfo message, int offset, int length)
	{
		return response;
	}

	/** Starts a new response. */
	protected void resetSession()
	{
		response = new ResponseData();
	}

	/** Lets go of the response stream; its opener closes it. */
	protected void closeSession()
	{
		responseStream = null;
	}

	/** Starts a new response with the headers in the text. */
	protected void parseHeaderText(String text)
	{
		resetSession();
		response.headers.addAll(parseHeaders(text));
	}

	protected void parseResponseHeaders()
	{
		for (String[] header : response.headers)
		{
			onHeader(header[0], header[1]);
		}
	}

	protected void readResponseBody()
	{
		try
		{
			response.body = responseStream.readAllBytes();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		closeSession();
	}

	/** The body's MIME parts by the boundary of its Content-Type; the whole body when it has none. */
	protected List<MessageInfo> getResponseParts()
	{
		List<MessageInfo> parts = new ArrayList<>();
		String contentType = headerValue(response.headers, "Content-Type");
		String boundary = headerParameter(contentType, "boundary");
		if (boundary == null)
		{
			parts.add(new MessageInfo("", contentType, "", response.body));
			return parts;
		}
		// ISO-8859-1 keeps each byte as one char, so the parts' bytes come back unchanged.
		String body = new String(response.body, StandardCharsets.ISO_8859_1);
		String[] sections = body.split("(\r?\n)?--" + Pattern.quote(boundary));
		for (int i = 1; i < sections.length && !sections[i].startsWith("--"); i++)
		{
			String[] halves = sections[i].split("\r?\n\r?\n", 2);
			List<String[]> headers = parseHeaders(halves[0]);
			String id = headerValue(headers, "Content-ID");
			String name = headerParameter(headerValue(headers, "Content-Disposition"), "filename");
			parts.add(new MessageInfo(id == null ? "" : id.replaceAll("^<|>$", ""),
					headerValue(headers, "Content-Type"), name == null ? "" : name,
					(halves.length > 1 ? halves[1] : "").getBytes(StandardCharsets.ISO_8859_1)));
		}
		return parts;
	}

	/** Keeps the parts and reports each; the first is the root part. */
	protected void handleResponseParts(List<MessageInfo> parts)
	{
		response.parts = parts;
		for (int i = 0; i < parts.size(); i++)
		{
			MessageInfo part = parts.get(i);
			onFile(part.id, part.name, "", part.contentType, new String(part.data, StandardCharsets.UTF_8), i == 0);
		}
	}

	/** One line without its line end; "" at the end of the stream. */
	protected static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
		{
			line.append((char) c);
		}
		int end = line.length();
		return end > 0 && line.charAt(end - 1) == '\r' ? line.substring(0, end - 1) : line.toString();
	}

	/** "Name: value" lines; a line starting with a space or tab continues the value before it. */
	protected static List<String[]> parseHeaders(String text)
	{
		List<String[]> headers = new ArrayList<>();
		for (String line : text.split("\r?\n"))
		{
			int colon = line.indexOf(':');
			if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty())
			{
				String[] last = headers.get(headers.size() - 1);
				last[1] += " " + line.trim();
			}
			else if (colon > 0)
			{
				headers.add(new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() });
			}
		}
		return headers;
	}

	protected static String headerValue(List<String[]> headers, String name)
	{
		for (String[] header : headers)
		{
			if (header[0].equalsIgnoreCase(name))
			{
				return header[1];
			}
		}
		return null;
	}

	/** A parameter of a header value, e.g. boundary of "multipart/related; boundary=x"; null when absent. */
	protected static String headerParameter(String value, String name)
	{
		if (value != null)
		{
			for (String piece : value.split(";"))
			{
				String[] pair = piece.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equalsIgnoreCase(name))
				{
					return pair[1].replace("\"", "");
				}
			}
		}
		return null;
	}

	protected static int textLength(String text)
	{
		return text == null ? 0 : text.length();
	}

	protected static int findIndex(String text, String part, int from)
	{
		return text == null ? -1 : text.indexOf(part, from);
	}

	/** Adds the trimmed pieces of the text between separators; nothing for an empty text. */
	protected static void split(String text, String separator, StringList list)
	{
		if (!PropertyUtils.isEmpty(text))
		{
			for (String piece : text.split(Pattern.quote(separator), -1))
			{
				list.add(piece.trim());
			}
		}
	}

	/** Transform type names are matched without regard to case or surrounding spaces; a URI keeps its case. */
	protected static void normalizeType(String type, TextBuffer normalized)
	{
		normalized.set(type.contains(":") ? type.trim() : type.trim().toLowerCase());
	}

	protected void setInputData(String data)
	{
		inputData = data;
	}

	protected void setOriginalData(String data)
	{
		originalData = data;
	}

	/** The output is the result of the last transform. */
	protected String getOutputData()
	{
		return result.get();
	}

	public void onStatus(int code, String description)
	{
	}

	public void onWarning(int code, String description)
	{
	}

	public void onProgress(int percent)
	{
	}

	public void onError(int code, String description)
	{
	}

	public void onHeader(String field, String value)
	{
	}

	public void onFile(String id, String name, String location, String contentType, String details, boolean flag)
	{
	}

	public void onCount(int count)
	{
	}

	public void onData(int connectionId, long position, int length, byte[] data)
	{
	}

	public void onFileInfo(String id, String names[], String location, boolean accepted[])
	{
	}

	public ComponentBase(Object owner)
	{
		this(owner, null);
	}
}
