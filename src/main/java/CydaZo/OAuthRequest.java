package CydaZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One OAuth 2.0 sign-in: the client, the authorize and token URLs, the callback, the extra
 * authorize parameters (scopes) and what the token answer gives; params() also carries the token
 * answer's other values and an "error" the sign-in ran into.
 */
public class OAuthRequest
{
	private String version;
	private int timeout;
	private String callbackUrl;
	private String successMessage;
	private String failureMessage;
	private String authorizeUrl;
	private String tokenUrl;
	private String clientId;
	private String clientSecret;
	private String state;
	private String code;
	private String accessToken;
	private String refreshToken;
	private int expiresIn = -1;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	/** The client, state and refresh token from the context's parameters. */
	public static OAuthRequest create(ActionContext context)
	{
		OAuthRequest req = new OAuthRequest();
		req.clientId = context.getString("oauthclientid");
		req.clientSecret = context.getString("oauthclientsecret");
		req.state = context.getString("state");
		req.refreshToken = context.getString("refresh_token");
		return req;
	}

	public Map<String, Object> params()
	{
		return params;
	}

	/** The page the user signs in at: client, callback, state and the extra parameters. */
	public String getAuthorizationUrl()
	{
		String url = authorizeUrl + "?response_type=code&client_id=" + PropertyUtils.encode(clientId)
			+ "&redirect_uri=" + PropertyUtils.encode(callbackUrl);
		if (!PropertyUtils.isEmpty(state))
			url += "&state=" + PropertyUtils.encode(state);
		for (Map.Entry<String, Object> param : params.entrySet())
			url += "&" + param.getKey() + "=" + PropertyUtils.encode((String)param.getValue());
		return url;
	}

	/** The token URL with the client and the code, or without a code the refresh token, to exchange. */
	public String getTokenRequest()
	{
		String url = tokenUrl + "?client_id=" + PropertyUtils.encode(clientId) + "&client_secret=" + PropertyUtils.encode(clientSecret);
		if (!PropertyUtils.isEmpty(code))
			return url + "&grant_type=authorization_code&code=" + PropertyUtils.encode(code) + "&redirect_uri=" + PropertyUtils.encode(callbackUrl);
		return url + "&grant_type=refresh_token&refresh_token=" + PropertyUtils.encode(refreshToken);
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/** Seconds to wait for the redirect. */
	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public String getCallbackUrl()
	{
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl)
	{
		this.callbackUrl = callbackUrl;
	}

	public String getSuccessMessage()
	{
		return successMessage;
	}

	public void setSuccessMessage(String successMessage)
	{
		this.successMessage = successMessage;
	}

	public String getFailureMessage()
	{
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage)
	{
		this.failureMessage = failureMessage;
	}

	public void setAuthorizeUrl(String authorizeUrl)
	{
		this.authorizeUrl = authorizeUrl;
	}

	public void setTokenUrl(String tokenUrl)
	{
		this.tokenUrl = tokenUrl;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

	public int getExpiresIn()
	{
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn)
	{
		this.expiresIn = expiresIn;
	}
}
