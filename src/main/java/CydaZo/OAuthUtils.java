package CydaZo;

import java.awt.Desktop;
import java.net.URI;

/**
 * Gets the code of a sign-in and exchanges it at the token URL.
 */
public class OAuthUtils
{
	/**
	 * Mode 0 (WEB) takes the code given as the "verifier" parameter; mode 1 (APP) listens on the
	 * callback's loopback port, opens the authorize page and takes the code from the redirect.
	 * With exchange, the code is then exchanged: the tokens and expiry go to the request, every
	 * value of the answer to its params. A redirect with no code leaves an "error" in params.
	 */
	public static void configure(OAuthRequest req, ActionContext context, boolean exchange, int mode)
		throws ProcessingException
	{
		if (mode == 1)
			listen(req);
		else
			req.setCode(context.getString("verifier"));

		if (!exchange || req.params().containsKey("error"))
			return;
		HttpCall call = new HttpCall(new HttpFactory().create());
		call.execute(req.getTokenRequest(), null, "/json", true);
		for (DataRow row : call.getRows())
		{
			for (String name : row.getIndex().keySet())
				req.params().put(name, row.getValue(name));
			req.setAccessToken(row.getValue("access_token"));
			req.setRefreshToken(row.getValue("refresh_token"));
			req.setExpiresIn(PropertyUtils.parseInt(row.getValue("expires_in"), -1));
		}
	}

	private static void listen(OAuthRequest req)
	{
		OAuthSettings session = new OAuthSettings();
		session.setVersion(req.getVersion());
		OAuthRedirectServer server = new OAuthRedirectServer(session);
		int port = URI.create(req.getCallbackUrl()).getPort();
		server.setLocalPort(port < 0 ? 80 : port);
		server.setSuccessHtml(req.getSuccessMessage());
		server.setErrorHtml(req.getFailureMessage());
		server.start();
		try
		{
			openBrowser(req.getAuthorizationUrl());
			// The server clears its waiting flag once it has answered the redirect.
			long end = System.currentTimeMillis() + req.getTimeout() * 1000L;
			while (server.isWaiting() && System.currentTimeMillis() < end)
				Thread.sleep(100);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			server.stop();
		}

		if (!PropertyUtils.isEmpty(session.getAuthorizationCode()))
			req.setCode(session.getAuthorizationCode());
		else
			req.params().put("error", PropertyUtils.firstNonEmpty(session.getErrorDescription(), session.getError(),
				"No sign-in redirect came within " + req.getTimeout() + " seconds."));
	}

	// Opens the authorize page in the browser, or prints its address on a machine with none. The
	// page is on the service origin HttpClient is pointed at.
	private static void openBrowser(String url)
	{
		String origin = System.getProperty(HttpClient.ORIGIN_PROPERTY);
		if (!PropertyUtils.isEmpty(origin))
			url = url.replaceFirst("^https://slack\\.com/", origin + "/");
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		}
		catch (Exception ex)
		{
			ErrorLog.logDebug(ex);
		}
		System.out.println("Open this address in a browser to sign in: " + url);
	}
}
