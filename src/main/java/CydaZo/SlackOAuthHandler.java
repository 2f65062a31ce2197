/*
 * Runs the Slack OAuth flow for a connection and records the resulting credentials. authorize
 * chooses token and authorize endpoints plus the scope parameter from the oauthversion setting,
 * which must be "v2" or "openid", then hands the request to OAuthUtils.configure. For v2, or when
 * the returned token_type is bot, it exchanges the code itself with an HTTP call and reads tokens,
 * expiry, team and user from the first JSON row. storeCredentials then writes team, user, token
 * and expiry values into the action context as one row.
 */
package CydaZo;

import java.util.ArrayList;

public class SlackOAuthHandler implements OAuthProvider, Action 
{
	protected SlackConnection connection;

	/**
	 * Used for v2 only when neither the connection's scope property nor the context's scope
	 * setting is non-blank.
	 */
	static String defaultScopes = "users.profile:read,channels:read,groups:read,"
			+ "im:read,mpim:read,channels:write,groups:write,im:write,mpim:write,"
			+ "channels:history,groups:history,im:history,mpim:history,search:read,files:read,"
			+ "pins:read,pins:write,usergroups:read,usergroups:write,reminders:read,"
			+ "reminders:write,users:read,users:read.email,users.profile:write,"
			+ "team.billing:read,bookmarks:read,bookmarks:write";

	private static String versionV2 = "v2";
	private static String versionOpenId = "openid";
	/**
	 * Fallback scope for the openid path, following the same precedence as the v2 defaults.
	 */
	static String openIdScopes = "openid profile email";

	@Override
	public String getKey() 
	{
		return "";
	}

	public static void storeCredentials(ActionContext context, OAuthRequest req, 
			HttpCall call, String version) throws ProcessingException
	{
		context.getResponse().setCors("*");
		context.put("TeamId", (String)req.params().get("team_id"));
		context.put("TeamName", (String)req.params().get("team_name"));
		context.put("UserId", (String)req.params().get("user_id"));

		// With a refresh token the real expiry is stored; without one ExpiresIn is recorded as
		// "-1".
		if (!PropertyUtils.isBlank(req.getRefreshToken()))
		{
			context.put("ExpiresIn", PropertyUtils.formatInt(req.getExpiresIn()));
			context.put("OAuthRefreshToken", req.getRefreshToken());
		}
		else
			context.put("ExpiresIn", "-1");

		context.put("OAuthAccessToken", req.getAccessToken());
		context.endRow();
	}

	@Override
	public void authorize(ActionContext context) throws ProcessingException
	{
		connection = (SlackConnection)context.getObject("connection");

		OAuthRequest req = OAuthRequest.create(context);
		req.setVersion("2.0");
		// A missing or unparsable webservertimeout falls back to 120.
		req.setTimeout(PropertyUtils.parseInt(context.getString("webservertimeout"), 120));

		req.setCallbackUrl(context.getString("callback_url"));
		req.setSuccessMessage("Slack Authorization Successful!");
		req.setFailureMessage("Slack Authorization Failed!");
		String version = context.getString("oauthversion");
		if (PropertyUtils.equalsIgnoreCase(version, versionV2))
		{
			req.setTokenUrl("https://slack.com/api/oauth.v2.access");
			req.setAuthorizeUrl("https://slack.com/oauth/v2/authorize");

			// Scope precedence is the connection's scope property, then the context's scope
			// setting, then the default list; v2 sends it as user_scope.
			if (!PropertyUtils.isBlank(connection.getProperty("scope")))
				req.params().put("user_scope", connection.getProperty("scope"));
			else
				req.params().put("user_scope", PropertyUtils.firstNonEmpty(context.getString("scope"), defaultScopes));
		}
		else if (PropertyUtils.equalsIgnoreCase(version, versionOpenId))
		{
			req.setTokenUrl("https://slack.com/api/openid.connect.token");
			req.setAuthorizeUrl("https://slack.com/openid/connect/authorize");

			if (!PropertyUtils.isBlank(connection.getProperty("scope")))
				req.params().put("scope", connection.getProperty("scope"));
			else 
				req.params().put("scope", PropertyUtils.firstNonEmpty(context.getString("scope"), openIdScopes));
		}
		else
			throw ErrorFactory.create(196614, ErrorCategory.OAUTH,"'{0}' oauth version is not supported.", version);

		String mode = context.getString("authmode");
		// APP mode selects configuration mode 1, anything else mode 0.
		// configure exchanges the code except for v2, whose code is exchanged below.
		if (!PropertyUtils.isBlank(mode) && (mode.toUpperCase()).equals("APP"))
			OAuthUtils.configure(req, context, !PropertyUtils.equalsIgnoreCase(version, versionV2), 1);
		else
			OAuthUtils.configure(req, context, !PropertyUtils.equalsIgnoreCase(version, versionV2), 0);
		
		// An error parameter left by the configure step stops the flow with that message.
		if (req.params().containsKey("error"))
			throw ErrorFactory.create(196612, ErrorCategory.OAUTH, (String) req.params().get("error"));

		HttpFactory factory = new HttpFactory();
		HttpCall call = new HttpCall(factory.create());
		
		String type = (String)req.params().get("token_type");
		// A bot token also triggers the code exchange below, even on the openid path.
		boolean bot = !PropertyUtils.isBlank(type) && PropertyUtils.equalsIgnoreCase(type, "bot");
		if (PropertyUtils.equalsIgnoreCase(version, versionV2) || bot)
		{
			call.execute(req.getTokenRequest(), null, "/json", true);
			if (call.getRows().size() > 0)
			{
				// Bot tokens read the top-level access, refresh and expiry fields; user tokens
				// read the authed_user_ prefixed ones.
				req.setAccessToken(bot? call.getRows().get(0).getValue("access_token") : 
					call.getRows().get(0).getValue("authed_user_access_token"));
				req.setRefreshToken(bot? call.getRows().get(0).getValue("refresh_token") : 
					call.getRows().get(0).getValue("authed_user_refresh_token"));
				// A missing or unparsable expiry becomes -1.
				req.setExpiresIn(bot? PropertyUtils.parseInt(call.getRows().get(0).getValue("expires_in"), -1) : 
					PropertyUtils.parseInt(call.getRows().get(0).getValue("authed_user_expires_in"), -1));

				// extract the team and user fields from the response into the params map 
				if (req.params() != null)
				{
					req.params().put("team_id", call.getRows().get(0).getValue("team_id"));
					req.params().put("team_name", call.getRows().get(0).getValue("team_name"));
					req.params().put("user_id", call.getRows().get(0).getValue("authed_user_id"));
				}
			}
		}

		// Runs whether or not the exchange happened; without it the tokens are whatever configure
		// left on the request.
		storeCredentials(context, req, call, version);
	}
	
	@Override
	public void onResponse(ArrayList<DataRow> extra) throws ProcessingException
	{
		
	}
	
	@Override
	public void onCancel(ActionContext context) throws ProcessingException 
	{
		
	}
}
