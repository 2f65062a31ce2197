// Stands in for the team-chat service's sign-in pages and token methods, which cannot be reached
// here; part of the Web API stand-in, whose server it joins (SlackWebApi registers it). Plainly:
// the authorize pages (/oauth/v2/authorize, /openid/connect/authorize) redirect at once to
// redirect_uri with a new code and the state; oauth.v2.access and openid.connect.token exchange a
// code (once; a code already used is refused) or, with grant_type=refresh_token, a refresh token
// for new tokens, which the Web API then takes as bearer tokens. Clients are "oauthclients" records
// (client_id, client_secret, user_id); a wrong client secret, code or refresh token is refused.
// Only v2 codes get a refresh token, so OpenID sign-ins do not expire.
package CydaZo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class SlackSignIn
{
	private final SlackWebApi api;
	// code -> client id; refresh token -> {user, access token, refresh token}
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String[]> refreshes = new HashMap<>();
	private int count;

	private SlackSignIn(SlackWebApi api)
	{
		this.api = api;
	}

	static void register(SlackWebApi api, HttpServer server)
	{
		SlackSignIn signIn = new SlackSignIn(api);
		server.createContext("/oauth/v2/authorize", signIn::authorize);
		server.createContext("/openid/connect/authorize", signIn::authorize);
		server.createContext("/api/oauth.v2.access", signIn::token);
		server.createContext("/api/openid.connect.token", signIn::token);
	}

	private synchronized void authorize(HttpExchange exchange) throws IOException
	{
		Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
		String code = "code-" + ++count;
		codes.put(code, p.get("client_id"));
		String target = p.get("redirect_uri");
		target += (target.contains("?") ? "&" : "?") + "code=" + code + "&state=" + URLEncoder.encode(p.getOrDefault("state", ""), StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Location", target);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private synchronized void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
		p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Map<String, Object> client = null;
		for (Map<String, Object> record : api.rows("oauthclients"))
			if (record.get("client_id").equals(p.get("client_id")) && record.get("client_secret").equals(p.get("client_secret")))
				client = record;
		boolean refresh = "refresh_token".equals(p.get("grant_type"));
		boolean v2 = exchange.getRequestURI().getPath().contains("oauth.v2");
		String key = String.valueOf(refresh ? p.get("refresh_token") : p.get("code"));
		Map<String, Object> answer;
		if (client == null)
			answer = SlackWebApi.obj("ok", false, "error", "invalid_client");
		else if (refresh ? refreshes.remove(key) == null : !p.get("client_id").equals(codes.remove(key)))
			answer = SlackWebApi.obj("ok", false, "error", refresh ? "invalid_refresh_token" : "invalid_code");
		else
		{
			String[] tokens = { String.valueOf(client.get("user_id")), "xoxp-signin-" + ++count, refresh || v2 ? "xoxe-1-signin-" + count : null };
			if (tokens[2] != null)
				refreshes.put(tokens[2], tokens);
			api.addToken(tokens[1], tokens[0]);
			Map<String, Object> grant = SlackWebApi.obj("access_token", tokens[1], "token_type", v2 ? "user" : "Bearer");
			if (tokens[2] != null)
				grant.putAll(SlackWebApi.obj("refresh_token", tokens[2], "expires_in", 43200));
			Map<String, Object> team = api.rows("team").isEmpty() ? SlackWebApi.obj() : api.rows("team").get(0);
			answer = SlackWebApi.obj("ok", true, "team", SlackWebApi.obj("id", team.get("id"), "name", team.get("name")));
			if (v2 && !refresh)
			{
				grant.put("id", tokens[0]);
				answer.put("authed_user", grant);
			}
			else
				answer.putAll(grant);
		}
		byte[] bytes = json(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String text)
	{
		Map<String, String> params = new HashMap<>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&"))
			{
				String[] parts = pair.split("=", 2);
				params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
		return params;
	}

	// Names and text values here need no escaping.
	@SuppressWarnings("unchecked")
	private static String json(Object value)
	{
		if (value instanceof Map)
		{
			StringBuilder text = new StringBuilder("{");
			for (Map.Entry<String, Object> field : ((Map<String, Object>)value).entrySet())
				text.append(text.length() > 1 ? "," : "").append('"').append(field.getKey()).append("\":").append(json(field.getValue()));
			return text.append('}').toString();
		}
		return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
	}
}
