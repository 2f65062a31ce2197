package CydaZo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sends one HttpRequest and streams the status, headers and body to a DataListener.
 * Every service address starts with https://slack.com; when the system property
 * "cydazo.slack.origin" is set (e.g. http://127.0.0.1:8080), that origin takes its place. Nothing
 * else changes the addresses.
 */
public class HttpClient
{
	public static final String ORIGIN_PROPERTY = "cydazo.slack.origin";
	private static final String SERVICE_ORIGIN = "https://slack.com";

	private final HttpRequest request;
	private DataListener listener;
	private byte[] body;
	private int statusCode;
	private HttpURLConnection connection;

	public HttpClient(HttpRequest request)
	{
		this.request = request;
	}

	public void setListener(DataListener listener)
	{
		this.listener = listener;
	}

	public void setBodyText(String text)
	{
		this.body = text.getBytes(StandardCharsets.UTF_8);
	}

	public void setBodyBytes(byte[] bytes)
	{
		this.body = bytes;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Sends the request with the given method. The body is read to its end even on an error
	 * status, then a status of 400 or more fails.
	 */
	public void send(String method)
		throws ProcessingException
	{
		String url = request.getUrl();
		String statusText = "";
		String origin = System.getProperty(ORIGIN_PROPERTY);
		if (!PropertyUtils.isEmpty(origin) && url.startsWith(SERVICE_ORIGIN + "/"))
			url = origin + url.substring(SERVICE_ORIGIN.length());

		try
		{
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod(method.toUpperCase());
			connection.setInstanceFollowRedirects(request.getFollowRedirects());
			connection.setConnectTimeout(request.getTimeout());
			connection.setReadTimeout(request.getTimeout());
			if (!PropertyUtils.isEmpty(request.getContentType()))
				connection.setRequestProperty("Content-Type", request.getContentType());
			if (!PropertyUtils.isEmpty(request.getAcceptType()))
				connection.setRequestProperty("Accept", request.getAcceptType());
			if (!PropertyUtils.isEmpty(request.getAuthorization()))
				connection.setRequestProperty("Authorization", request.getAuthorization());
			for (Map.Entry<String, String[]> header : request.getHeaders().entrySet())
				connection.setRequestProperty(header.getKey(), String.join(", ", header.getValue()));

			if (body == null)
				body = request.getBody();
			if (body != null)
			{
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream())
				{
					out.write(body);
				}
			}

			statusCode = connection.getResponseCode();
			statusText = connection.getResponseMessage();
			listener.onStatus(statusCode, statusText);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
				if (header.getKey() != null)
					for (String value : header.getValue())
						listener.onHeader(header.getKey(), value);

			InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null)
			{
				try (InputStream stream = in)
				{
					byte[] buffer = new byte[8192];
					long total = 0;
					int read;
					while ((read = stream.read(buffer)) > 0)
					{
						total += read;
						if (request.getOutputStream() != null && statusCode < 400)
							request.getOutputStream().write(buffer, 0, read);
						else
							listener.onData(1, total, read, Arrays.copyOf(buffer, read));
					}
				}
			}
		}
		catch (IOException e)
		{
			throw ErrorFactory.create(e, new ErrorDetail(ErrorCategory.HTTP, 262145, PropertyUtils.getMessage(e)));
		}

		if (statusCode >= 400)
			throw ErrorFactory.create(262145, ErrorCategory.HTTP, "HTTP {0}: {1}", String.valueOf(statusCode), statusText);
	}

	public void close()
	{
		if (connection != null)
			connection.disconnect();
	}
}
