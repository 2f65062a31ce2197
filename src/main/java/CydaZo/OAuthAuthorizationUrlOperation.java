package CydaZo;

/**
 * GetOAuthAuthorizationURL: the address of the v2 or OpenID authorize page with the client id,
 * the scopes (the connection's, else the request's, else the defaults) and the callback.
 */
public class OAuthAuthorizationUrlOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		SlackConnection connection = (SlackConnection)context.getObject("connection");
		String version = context.getString("oauthversion");
		String scope = PropertyUtils.firstNonEmpty(connection.getProperty("scope"), context.getString("scope"));
		OAuthRequest req = OAuthRequest.create(context);
		req.setCallbackUrl(context.getString("callback_url"));
		if (PropertyUtils.equalsIgnoreCase(version, "v2"))
		{
			req.setAuthorizeUrl("https://slack.com/oauth/v2/authorize");
			req.params().put("user_scope", PropertyUtils.firstNonEmpty(scope, SlackOAuthHandler.defaultScopes));
		}
		else if (PropertyUtils.equalsIgnoreCase(version, "openid"))
		{
			req.setAuthorizeUrl("https://slack.com/openid/connect/authorize");
			req.params().put("scope", PropertyUtils.firstNonEmpty(scope, SlackOAuthHandler.openIdScopes));
		}
		else
			throw ErrorFactory.create(196614, ErrorCategory.OAUTH, "'{0}' oauth version is not supported.", version);

		context.put("URL", req.getAuthorizationUrl());
		context.endRow();
	}
}
