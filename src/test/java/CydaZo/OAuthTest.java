package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OAuthTest
{
	static SlackHost host;

	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		host = new SlackHost();
		host.api.add("oauthclients", "client_id", "C1", "client_secret", "S1", "user_id", "U1");
	}

	@AfterAll
	static void stop()
	{
		host.api.stop();
	}

	static SlackConnection connection(String... properties)
	{
		SlackConnection connection = new SlackConnection();
		for (int i = 0; i < properties.length; i += 2)
			connection.setProperty(properties[i], properties[i + 1]);
		return connection;
	}

	static DataRow configure(SlackConnection connection) throws ProcessingException
	{
		ActionContext context = new ActionContextBuilder().build();
		context.setObject("connection", connection);
		OAuthConfigurator.configure(context, context.getParams());
		return context.getParams();
	}

	// EXEC as the host runs it: the request properties from the connection, then the dispatcher.
	static Map<String, String> exec(SlackConnection connection, String operation, String... inputs) throws ProcessingException
	{
		ActionContext context = new ActionContextBuilder().build();
		context.setObject("connection", connection);
		OAuthConfigurator.configure(context, context.getParams());
		context.getParams().set("operationName", operation);
		for (int i = 0; i < inputs.length; i += 2)
			context.getInputRow().set(inputs[i], inputs[i + 1]);
		new ApiOperationDispatcher().execute(context);
		return context.getRows().get(0);
	}

	// What a browser does with the authorize page: it is sent on to the callback with a code.
	static String code(String authorizeUrl) throws IOException
	{
		HttpURLConnection page = (HttpURLConnection)new URL(authorizeUrl.replace("https://slack.com", host.api.getOrigin())).openConnection();
		page.setInstanceFollowRedirects(false);
		return page.getHeaderField("Location").replaceAll(".*[?&]code=([^&]*).*", "$1");
	}

	@Test
	void configureTakesEachAuthSchemeAndRefusesBadSettings() throws Exception
	{
		DataRow row = configure(connection("AuthScheme", "Token", "Token", "xoxb-1"));
		assertEquals("xoxb-1", row.getValue("OAuthAccessToken"));
		assertEquals("xoxb-1", row.getValue("AccessToken"));
		assertEquals("v1", row.getValue("oauthversion"));
		assertEquals("true", row.getValue("UseCDataCallback"));
		assertEquals("http://localhost:33333", row.getValue("callback_url"));
		assertNull(row.getValue("state"));
		assertEquals("true", exec(connection("AuthScheme", "UserToken", "UserToken", SlackHost.TOKEN), "EndDnd").get("Success"));
		row = configure(connection("AuthScheme", "OAuth", "CallbackURL", "https://app.example/cb", "_persist_oauthaccesstoken", "xoxp-9", "_persist_oauthrefreshtoken", "r9"));
		assertEquals("xoxp-9", row.getValue("AccessToken"));
		assertEquals("r9", row.getValue("refresh_token"));
		assertEquals("http://localhost:33333", row.getValue("state"));

		assertEquals(327683, assertThrows(ProcessingException.class, () -> configure(connection("AuthScheme", "UserToken"))).getCode());
		assertEquals(196611, assertThrows(ProcessingException.class, () -> configure(connection("AuthScheme", "OAuth", "OAuthClientId", "C1"))).getCode());
		assertTrue(assertThrows(ProcessingException.class, () -> configure(connection("AuthScheme", "oauth"))).getMessage().endsWith("OAuth, Token, UserToken."));
	}

	@Test
	void webModeExchangesTheCodeAndRefreshGivesANewToken() throws Exception
	{
		SlackConnection v2 = connection("AuthScheme", "OAuth", "OAuthClientId", "C1", "OAuthClientSecret", "S1", "OAuthVersion", "v2");
		String url = exec(v2, "GetOAuthAuthorizationURL").get("URL");
		assertTrue(url.startsWith("https://slack.com/oauth/v2/authorize?response_type=code&client_id=C1&redirect_uri=http%3A%2F%2Flocalhost%3A33333&user_scope=users.profile%3Aread%2C"), url);
		String code = code(url);

		Map<String, String> out = exec(v2, "GetOAuthAccessToken", "AuthMode", "WEB", "Verifier", code);
		assertEquals("43200", out.get("ExpiresIn"));
		assertEquals("T1", out.get("TeamId"));
		assertEquals("U1", out.get("UserId"));
		DataRow props = new DataRow();
		props.set("accesstoken", out.get("OAuthAccessToken"));
		HttpPagedRequest request = new HttpPagedRequest();
		request.executeWithProperties("https://slack.com/api/auth.test", "GET", "/json", props);
		assertEquals("U1", request.getResponse().getValue("user_id"));

		Map<String, String> refreshed = exec(v2, "RefreshOAuthAccessToken", "OAuthRefreshToken", out.get("OAuthRefreshToken"));
		assertNotEquals(out.get("OAuthAccessToken"), refreshed.get("OAuthAccessToken"));
		assertEquals("43200", refreshed.get("ExpiresIn"));
		assertThrows(ProcessingException.class, () -> exec(v2, "RefreshOAuthAccessToken", "OAuthRefreshToken", out.get("OAuthRefreshToken")));
		assertTrue(assertThrows(ProcessingException.class, () -> exec(v2, "GetOAuthAccessToken", "Verifier", code)).getMessage().contains("invalid_code"));

		assertEquals(196614, assertThrows(ProcessingException.class, () -> exec(connection("AuthScheme", "OAuth"), "GetOAuthAccessToken")).getCode());
		v2.setProperty("OAuthClientSecret", "wrong");
		assertTrue(assertThrows(ProcessingException.class, () -> exec(v2, "GetOAuthAccessToken", "Verifier", code)).getMessage().contains("invalid_client"));
	}

	@Test
	void appModeTakesTheCodeFromTheRedirect() throws Exception
	{
		int port = freePort();
		SlackConnection openId = connection("AuthScheme", "OAuth", "OAuthClientId", "C1", "OAuthClientSecret", "S1", "OAuthVersion", "openid", "CallbackURL", "http://localhost:" + port);
		CompletableFuture<Map<String, String>> result = CompletableFuture.supplyAsync(() -> {
			try
			{
				return exec(openId, "GetOAuthAccessToken", "AuthMode", "APP", "WebServerTimeout", "20");
			}
			catch (ProcessingException e)
			{
				throw new CompletionException(e);
			}
		});
		String code = code(exec(openId, "GetOAuthAuthorizationURL").get("URL"));
		String answer = "";
		for (int i = 0; i < 100 && answer.isEmpty(); i++, Thread.sleep(100))
			answer = get(port, "/?code=" + code + "&state=s");
		assertTrue(answer.endsWith("Slack Authorization Successful!"), answer);
		Map<String, String> out = result.get();
		assertTrue(out.get("OAuthAccessToken").startsWith("xoxp-"));
		assertEquals("-1", out.get("ExpiresIn"));
		assertEquals("T1", out.get("TeamId"));
	}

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
			assertTrue(server.isWaiting());
			assertTrue(get(port, "/?error=access_denied&error_description=Not+allowed").endsWith("failed"));
			assertEquals("Not allowed", session.getErrorDescription());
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

	// One GET as a browser sends it; "" when nothing answers.
	static String get(int port, String path)
	{
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			socket.setSoTimeout(500);
			socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			byte[] buffer = new byte[4096];
			int n = socket.getInputStream().read(buffer);
			return n < 0 ? "" : new String(buffer, 0, n, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return "";
		}
	}
}
