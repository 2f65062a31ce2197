package CydaZo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data request body: parts of bytes with their headers, between boundary lines.
 */
public class MultipartContent implements RequestCustomizer
{
	private String boundary;
	private final List<Part> parts = new ArrayList<Part>();

	public void setBoundary(String boundary)
	{
		this.boundary = boundary;
	}

	/** Adds a part holding all the stream gives (the stream is closed); headers go on the result. */
	public Part addPart(InputStream data) throws IOException
	{
		try (data)
		{
			Part part = new Part(data.readAllBytes());
			parts.add(part);
			return part;
		}
	}

	@Override
	public void customize(HttpRequest request)
	{
		request.setContentType("multipart/form-data; boundary=" + boundary);
		request.setBody(toByteArray());
	}

	private byte[] toByteArray()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Part part : parts)
		{
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
			for (String header : part.headers)
				head.append(header).append("\r\n");
			out.writeBytes(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.writeBytes(part.data);
			out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	public static class Part
	{
		private final byte[] data;
		private final List<String> headers = new ArrayList<String>();

		Part(byte[] data)
		{
			this.data = data;
		}

		/** A whole header line, e.g. "Content-Type: text/csv". */
		public Part addHeader(String header)
		{
			headers.add(header);
			return this;
		}
	}
}
