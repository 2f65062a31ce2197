package CydaZo;

/**
 * RefreshOAuthAccessToken: exchanges the refresh token given (else the persisted one) at the v2
 * or OpenID token URL for a new access token.
 */
public class RefreshOAuthTokenOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		OAuthRequest req = OAuthRequest.create(context);
		req.setRefreshToken(PropertyUtils.firstNonEmpty(context.getString("oauthrefreshtoken"), req.getRefreshToken()));
		req.setTokenUrl(PropertyUtils.equalsIgnoreCase(context.getString("oauthversion"), "openid")
			? "https://slack.com/api/openid.connect.token" : "https://slack.com/api/oauth.v2.access");

		HttpCall call = new HttpCall(new HttpFactory().create());
		call.execute(req.getTokenRequest(), null, "/json", true);
		DataRow row = call.getRows().get(0);
		context.put("OAuthAccessToken", row.getValue("access_token"));
		context.put("OAuthRefreshToken", row.getValue("refresh_token"));
		context.put("ExpiresIn", String.valueOf(PropertyUtils.parseInt(row.getValue("expires_in"), -1)));
		context.endRow();
	}
}
