package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class OAuthTest
{
	@Test
	void redirectServerIgnoresFaviconAndLaterRequestsAndAnswersErrors() throws Exception
	{
		OAuthSettings session = new OAuthSettings();
		OAuthRedirectServer server = new OAuthRedirectServer(session);
		int port = freePort();
		server.setLocalPort(port);
		server.setSuccessHtml("signed in");
		server.setErrorHtml("failed");
		server.start();
		try
		{
			assertEquals("", get(port, "/favicon.ico?code=x"));
			assertTrue(server.isCanceled());
			assertTrue(get(port, "/?error=access_denied&error_description=Not+allowed").endsWith("failed"));
			assertEquals("Not allowed", session.getErrorDescription());
			assertFalse(server.isCanceled());
			assertTrue(get(port, "/?state=s&code=c%2B1&error=late").endsWith("signed in"));
			assertEquals("c+1", session.getAuthorizationCode());
			assertEquals("access_denied", session.getError());
			assertEquals("", get(port, "/?code=other"));
			assertEquals("c+1", session.getAuthorizationCode());
		}
		finally
		{
			server.stop();
		}
	}

	static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return socket.getLocalPort();
		}
	}

	// One GET as a browser sends it; "" when no answer comes.
	static String get(int port, String path) throws IOException
	{
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			socket.setSoTimeout(500);
			socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			byte[] buffer = new byte[4096];
			int n = socket.getInputStream().read(buffer);
			return n < 0 ? "" : new String(buffer, 0, n, StandardCharsets.UTF_8);
		}
		catch (SocketTimeoutException e)
		{
			return "";
		}
	}
}
