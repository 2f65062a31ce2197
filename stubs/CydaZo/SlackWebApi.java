// Stands in for the team-chat service's Web API (https://slack.com/api/...), which cannot be reached
// here: an HTTP server on a loopback port that answers the API methods the connector calls from
// in-memory data a run fills, in the service's response shapes (ok/error, rows under their key,
// cursor paging with limit and response_metadata.next_cursor, page/count paging for search).
// Start it from code (new SlackWebApi(0).start()) or from the command line
// (java -cp target/classes CydaZo.SlackWebApi [port] [token]). Record fields starting with "_" are
// the stand-in's own and never sent.
package CydaZo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class SlackWebApi
{
	private final HttpServer server;
	private final SlackWebApiProcedures procedures;
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> data = new HashMap<>();
	private long clock = System.currentTimeMillis() / 1000;

	public SlackWebApi(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
		procedures = new SlackWebApiProcedures(this, server);
		SlackSignIn.register(this, server);
	}

	public static void main(String[] args) throws IOException
	{
		SlackWebApi api = new SlackWebApi(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		api.addToken(args.length > 1 ? args[1] : "xoxp-test", "U1");
		api.start();
		System.out.println("Web API stand-in at " + api.getOrigin());
	}

	public SlackWebApi start()
	{
		server.start();
		return this;
	}

	public void stop()
	{
		server.stop(0);
	}

	/** http://127.0.0.1:port, the origin that takes the place of https://slack.com. */
	public String getOrigin()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A token the API takes, acting for the user. */
	public void addToken(String token, String userId)
	{
		tokens.put(token, userId);
	}

	/**
	 * Adds a record to a collection: channels, users, messages (with _channel), files, pins,
	 * reminders, usergroups, calls, bookmarks, scheduled, listitems, featured, team, dnd and
	 * billable (with _user), logins, logs, prefs, fields, sections, externalteams.
	 */
	public Map<String, Object> add(String collection, Object... fieldsAndValues)
	{
		Map<String, Object> record = new LinkedHashMap<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			record.put((String)fieldsAndValues[i], fieldsAndValues[i + 1]);
		synchronized (data)
		{
			rows(collection).add(record);
		}
		return record;
	}

	public List<Map<String, Object>> rows(String collection)
	{
		return data.computeIfAbsent(collection, name -> new ArrayList<>());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, Object> answer;
		synchronized (data)
		{
			try
			{
				Map<String, String> params = new HashMap<>();
				readForm(exchange.getRequestURI().getRawQuery(), params);
				byte[] raw = exchange.getRequestBody().readAllBytes();
				String body = new String(raw, StandardCharsets.UTF_8);
				String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
				if (type.contains("json") && !body.isBlank())
					for (Map.Entry<String, Object> field : ((Map<String, Object>)new Json(body).value()).entrySet())
						params.put(field.getKey(), field.getValue() instanceof String ? (String)field.getValue() : Json.write(field.getValue()));
				else if (type.startsWith("multipart/"))
					params.putAll(SlackWebApiProcedures.parts(raw, type));
				else
					readForm(body, params);
				String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
				String user = tokens.get(auth.replaceFirst("^Bearer ", ""));
				String method = exchange.getRequestURI().getPath().substring("/api/".length());
				answer = user == null ? error("invalid_auth") : call(method, params, user);
			}
			catch (ApiError e)
			{
				answer = error(e.getMessage());
			}
			catch (RuntimeException e)
			{
				answer = error("invalid_arguments");
			}
		}
		byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> call(String method, Map<String, String> p, String user)
	{
		switch (method)
		{
			case "auth.test":
				Map<String, Object> team = one("team", r -> true);
				return ok("url", "https://" + team.get("domain") + ".slack.com/", "team", team.get("name"), "user_id", user, "team_id", team.get("id"));
			case "conversations.list":
				return page(p, "channels", rows("channels"), r -> types(p, r) && (!"true".equals(p.get("exclude_archived")) || !isTrue(r.get("is_archived"))));
			case "users.conversations":
				String member = p.getOrDefault("user", user);
				return page(p, "channels", rows("channels"), r -> types(p, r) && members(str(r.get("id"))).contains(member));
			case "conversations.info":
				return ok("channel", channel(p));
			case "conversations.members":
				return page(p, "members", new ArrayList<Object>(members(str(channel(p).get("id")))), r -> true);
			case "conversations.history":
				channel(p);
				List<Map<String, Object>> history = messages(p.get("channel"), m -> !m.containsKey("thread_ts") || m.get("thread_ts").equals(m.get("ts")));
				history.sort(Comparator.comparing((Map<String, Object> m) -> str(m.get("ts"))).reversed());
				return page(p, "messages", history, m -> inRange(p, m.get("ts")));
			case "conversations.replies":
				channel(p);
				List<Map<String, Object>> thread = messages(p.get("channel"), m -> need(p, "ts").equals(m.get("ts")) || p.get("ts").equals(m.get("thread_ts")));
				if (thread.isEmpty())
					throw new ApiError("thread_not_found");
				return page(p, "messages", thread, m -> inRange(p, m.get("ts")));
			case "search.messages":
				return search(p, "messages", messages(null, m -> str(m.get("text")).contains(need(p, "query"))));
			case "files.list":
				return page(p, "files", rows("files"), f -> (!p.containsKey("user") || p.get("user").equals(f.get("user")))
					&& (!p.containsKey("types") || p.get("types").equals("all") || p.get("types").contains(str(f.get("filetype"))))
					&& inRange(p, f.get("created")));
			case "files.info":
				return ok("file", find("files", "id", p.get("file"), "file_not_found"));
			case "search.files":
				return search(p, "files", filter(rows("files"), f -> str(f.get("title")).contains(need(p, "query"))));
			case "pins.list":
				channel(p);
				List<Object> items = new ArrayList<>();
				for (Map<String, Object> pin : filter(rows("pins"), r -> p.get("channel").equals(r.get("_channel"))))
					items.add(copy(pin, "channel", p.get("channel"), "message", find("messages", "ts", pin.get("_ts"), "message_not_found")));
				return ok("items", items);
			case "reactions.list":
				String reactor = p.getOrDefault("user", user);
				List<Object> reacted = new ArrayList<>();
				for (Map<String, Object> m : messages(null, m -> str(m.get("reactions")).contains(reactor)))
					reacted.add(obj("type", "message", "channel", m.get("_channel"), "message", m));
				return page(p, "items", reacted, r -> true);
			case "usergroups.list":
				return ok("usergroups", filter(rows("usergroups"), g -> "true".equals(p.get("include_disabled")) || isZero(g.get("date_delete"))));
			case "reminders.list":
				return ok("reminders", filter(rows("reminders"), r -> user.equals(r.get("user"))));
			case "reminders.info":
				return ok("reminder", find("reminders", "id", p.get("reminder"), "not_found"));
			case "users.list":
				return page(p, "members", rows("users"), r -> true);
			case "users.info":
				return ok("user", find("users", "id", p.get("user"), "user_not_found"));
			case "users.lookupByEmail":
				return ok("user", one("users", u -> need(p, "email").equals(((Map<?, ?>)u.get("profile")).get("email")), "users_not_found"));
			case "users.profile.get":
				return ok("profile", find("users", "id", p.getOrDefault("user", user), "user_not_found").get("profile"));
			case "users.getPresence":
				Map<String, Object> person = find("users", "id", p.getOrDefault("user", user), "user_not_found");
				boolean active = "active".equals(person.get("_presence"));
				return ok("presence", active ? "active" : "away", "online", active, "auto_away", false, "manual_away", !active, "connection_count", active ? 1 : 0);
			case "calls.info":
				return ok("call", find("calls", "id", need(p, "id"), "invalid_call_id"));
			case "team.info":
				return ok("team", one("team", r -> true));
			case "dnd.info":
				return ok(one("dnd", r -> p.getOrDefault("user", user).equals(r.get("_user")), "user_not_found"));
			case "dnd.teamInfo":
				return ok("users", byUser("dnd", p.get("users")));
			case "team.billableInfo":
				return ok("billable_info", byUser("billable", p.get("user")));
			case "chat.scheduledMessages.list":
				return page(p, "scheduled_messages", rows("scheduled"), r -> (!p.containsKey("channel") || p.get("channel").equals(r.get("channel_id"))) && inRange(p, r.get("post_at")));
			case "team.profile.get":
				return ok("profile", obj("fields", filter(rows("fields"), f -> !"visible".equals(p.get("visibility")) || !isTrue(f.get("is_hidden"))), "sections", rows("sections")));
			case "team.accessLogs":
				return page(p, "logins", rows("logins"), r -> true);
			case "bookmarks.list":
				channel(obj("channel", need(p, "channel_id")));
				return ok("bookmarks", filter(rows("bookmarks"), b -> p.get("channel_id").equals(b.get("channel_id"))));
			case "admin.conversations.search":
				return page(p, "conversations", rows("channels"), r -> str(r.get("name")).contains(p.getOrDefault("query", "")));
			case "slackLists.items.list":
				find("files", "id", need(p, "list_id"), "list_not_found");
				return page(p, "items", rows("listitems"), r -> p.get("list_id").equals(r.get("list_id")) && ("true".equals(p.get("archived")) == isTrue(r.get("_archived"))));
			case "slackLists.items.info":
				return ok("record", one("listitems", r -> need(p, "list_id").equals(r.get("list_id")) && need(p, "id").equals(r.get("id")), "item_not_found"));
			case "workflows.featured.list":
				List<Object> featured = new ArrayList<>();
				for (String id : need(p, "channel_ids").split(","))
					featured.add(obj("channel_id", id, "triggers", filter(rows("featured"), f -> id.equals(f.get("_channel")))));
				return ok("featured_workflows", featured);
			case "team.preferences.list":
				return ok(one("prefs", r -> true));
			case "team.integrationLogs":
				return ok("logs", filter(rows("logs"), r -> (!p.containsKey("user") || p.get("user").equals(r.get("user_id")))
					&& (!p.containsKey("app_id") || p.get("app_id").equals(r.get("app_id")))));
			case "team.externalTeams.list":
				return page(p, "organizations", rows("externalteams"), r -> !p.containsKey("connection_status_filter") || p.get("connection_status_filter").equals(r.get("connection_status")));
			default:
				return write(method, p, user);
		}
	}

	// The methods that change the data.
	@SuppressWarnings("unchecked")
	private Map<String, Object> write(String method, Map<String, String> p, String user)
	{
		Map<String, Object> record;
		switch (method)
		{
			case "conversations.create":
				String name = need(p, "name");
				if (!name.matches("[a-z0-9_-]{1,80}"))
					throw new ApiError("invalid_name_specials");
				if (!filter(rows("channels"), c -> name.equals(c.get("name"))).isEmpty())
					throw new ApiError("name_taken");
				record = add("channels", "id", newId("C"), "name", name, "is_private", "true".equals(p.get("is_private")), "created", clock,
					"creator", user, "is_member", true, "topic", obj("value", ""), "purpose", obj("value", ""));
				add("members", "_channel", record.get("id"), "_user", user);
				return ok("channel", record);
			case "conversations.setTopic":
			case "conversations.setPurpose":
				String part = method.endsWith("Topic") ? "topic" : "purpose";
				record = channel(p);
				record.put(part, obj("value", need(p, part)));
				return ok("channel", record);
			case "conversations.rename":
				record = channel(p);
				record.put("name", need(p, "name"));
				return ok("channel", record);
			case "conversations.kick":
				channel(p);
				Map<String, Object> membership = one("members", r -> p.get("channel").equals(r.get("_channel")) && need(p, "user").equals(r.get("_user")), "not_in_channel");
				rows("members").remove(membership);
				return ok();
			case "chat.postMessage":
				channel(p);
				String text = p.containsKey("markdown_text") ? p.get("markdown_text") : p.get("text");
				if (text == null || text.isEmpty())
					throw new ApiError("no_text");
				record = add("messages", "_channel", p.get("channel"), "type", "message", "ts", newTs(), "user", user, "text", text);
				if (p.containsKey("thread_ts"))
				{
					Map<String, Object> parent = find("messages", "ts", p.get("thread_ts"), "thread_not_found");
					parent.put("thread_ts", parent.get("ts"));
					parent.put("reply_count", Long.parseLong(str(parent.getOrDefault("reply_count", 0))) + 1);
					record.put("thread_ts", p.get("thread_ts"));
				}
				return ok("channel", p.get("channel"), "ts", record.get("ts"), "message", record);
			case "chat.update":
				record = message(p, "ts");
				record.put("text", need(p, "text"));
				return ok("channel", p.get("channel"), "ts", record.get("ts"), "text", record.get("text"));
			case "chat.delete":
				rows("messages").remove(message(p, "ts"));
				return ok("channel", p.get("channel"), "ts", p.get("ts"));
			case "pins.add":
				message(p, "timestamp");
				add("pins", "_channel", p.get("channel"), "_ts", p.get("timestamp"), "type", "message", "created", clock, "created_by", user);
				return ok();
			case "pins.remove":
				rows("pins").remove(one("pins", r -> need(p, "channel").equals(r.get("_channel")) && need(p, "timestamp").equals(r.get("_ts")), "no_pin"));
				return ok();
			case "reactions.add":
			case "reactions.remove":
				record = message(p, "timestamp");
				List<Object> reactions = (List<Object>)record.computeIfAbsent("reactions", key -> new ArrayList<>());
				Map<String, Object> reaction = null;
				for (Object r : reactions)
					if (need(p, "name").equals(((Map<?, ?>)r).get("name")))
						reaction = (Map<String, Object>)r;
				if (method.endsWith("add"))
				{
					if (reaction == null)
						reactions.add(reaction = obj("name", p.get("name"), "users", new ArrayList<>(), "count", 0));
					if (((List<Object>)reaction.get("users")).contains(user))
						throw new ApiError("already_reacted");
					((List<Object>)reaction.get("users")).add(user);
				}
				else if (reaction == null || !((List<Object>)reaction.get("users")).remove(user))
					throw new ApiError("no_reaction");
				reaction.put("count", ((List<?>)reaction.get("users")).size());
				reactions.removeIf(r -> ((List<?>)((Map<?, ?>)r).get("users")).isEmpty());
				return ok();
			case "reminders.add":
				return ok("reminder", add("reminders", "id", newId("Rm"), "creator", user, "user", p.getOrDefault("user", user),
					"text", need(p, "text"), "recurring", false, "time", Long.parseLong(need(p, "time")), "complete_ts", 0));
			case "reminders.complete":
				find("reminders", "id", need(p, "reminder"), "not_found").put("complete_ts", clock);
				return ok();
			case "reminders.delete":
				rows("reminders").remove(find("reminders", "id", need(p, "reminder"), "not_found"));
				return ok();
			case "usergroups.create":
				return ok("usergroup", set(add("usergroups", "id", newId("S"), "team_id", "T1", "name", need(p, "name"), "users", new ArrayList<>(),
					"user_count", 0, "date_create", clock, "date_delete", 0), p, "handle", "description"));
			case "usergroups.update":
				return ok("usergroup", set(find("usergroups", "id", need(p, "usergroup"), "no_such_subteam"), p, "name", "handle", "description"));
			case "usergroups.users.update":
				record = find("usergroups", "id", need(p, "usergroup"), "no_such_subteam");
				record.put("users", new ArrayList<>(List.of(need(p, "users").split(","))));
				record.put("user_count", ((List<?>)record.get("users")).size());
				return ok("usergroup", record);
			case "users.profile.set":
				Map<String, Object> profile = (Map<String, Object>)find("users", "id", p.getOrDefault("user", user), "user_not_found")
					.computeIfAbsent("profile", key -> new LinkedHashMap<>());
				profile.putAll((Map<String, Object>)new Json(need(p, "profile")).value());
				return ok("profile", profile);
			case "calls.add":
				return ok("call", set(add("calls", "id", newId("R"), "external_unique_id", need(p, "external_unique_id"), "join_url", need(p, "join_url"),
					"date_start", clock), p, "desktop_app_join_url", "external_display_id", "title"));
			case "calls.update":
				return ok("call", set(find("calls", "id", need(p, "id"), "invalid_call_id"), p, "join_url", "desktop_app_join_url", "title"));
			case "bookmarks.add":
				channel(obj("channel", need(p, "channel_id")));
				return ok("bookmark", set(add("bookmarks", "id", newId("Bk"), "channel_id", p.get("channel_id"), "title", need(p, "title"),
					"type", need(p, "type"), "date_created", clock, "date_updated", 0), p, "link", "emoji"));
			case "bookmarks.edit":
				return ok("bookmark", set(bookmark(p), p, "title", "link", "emoji"));
			case "bookmarks.remove":
				rows("bookmarks").remove(bookmark(p));
				return ok();
			case "chat.deleteScheduledMessage":
				channel(p);
				rows("scheduled").remove(one("scheduled", r -> need(p, "scheduled_message_id").equals(r.get("id")) && p.get("channel").equals(r.get("channel_id")), "invalid_scheduled_message_id"));
				return ok();
			case "files.delete":
				rows("files").remove(find("files", "id", need(p, "file"), "file_not_found"));
				return ok();
			case "slackLists.create":
				record = set(add("files", "id", newId("F"), "name", need(p, "name"), "title", p.get("name"), "filetype", "list", "user", user, "created", clock), p, "todo_mode");
				return ok("list_id", record.get("id"), "list_metadata", obj());
			case "slackLists.update":
				set(list(p, "id"), p, "name", "todo_mode");
				return ok();
			case "slackLists.items.create":
				list(p, "list_id");
				return ok("item", add("listitems", "id", newId("Rec"), "list_id", p.get("list_id"), "created_by", user, "date_created", clock,
					"fields", List.of(obj("key", "name", "text", p.getOrDefault("text", "")))));
			case "slackLists.items.update":
				list(p, "list_id");
				record = one("listitems", r -> p.get("list_id").equals(r.get("list_id")) && need(p, "id").equals(r.get("id")), "item_not_found");
				record.put("fields", List.of(obj("key", "name", "text", need(p, "text"))));
				return ok();
			case "slackLists.items.delete":
				list(p, "list_id");
				rows("listitems").remove(one("listitems", r -> p.get("list_id").equals(r.get("list_id")) && need(p, "id").equals(r.get("id")), "item_not_found"));
				return ok();
			case "workflows.featured.add":
			case "workflows.featured.set":
			case "workflows.featured.remove":
				String target = need(p, "channel_id");
				channel(obj("channel", target));
				List<String> triggers = List.of(need(p, "trigger_ids").split(","));
				rows("featured").removeIf(f -> target.equals(f.get("_channel")) && (method.endsWith("set") || triggers.contains(f.get("id"))));
				if (!method.endsWith("remove"))
					for (String trigger : triggers)
						add("featured", "_channel", target, "id", trigger, "title", trigger);
				return ok();
			default:
				return procedures.call(method, p, user);
		}
	}

	private Map<String, Object> message(Map<String, String> p, String tsName)
	{
		channel(p);
		return one("messages", m -> p.get("channel").equals(m.get("_channel")) && need(p, tsName).equals(m.get("ts")), "message_not_found");
	}

	private Map<String, Object> bookmark(Map<String, String> p)
	{
		return one("bookmarks", b -> need(p, "channel_id").equals(b.get("channel_id")) && need(p, "bookmark_id").equals(b.get("id")), "not_found");
	}

	private Map<String, Object> list(Map<String, String> p, String idName)
	{
		return one("files", f -> need(p, idName).equals(f.get("id")) && "list".equals(f.get("filetype")), "list_not_found");
	}

	// Copies the named parameters that the request gives into the record.
	private static Map<String, Object> set(Map<String, Object> record, Map<String, String> p, String... names)
	{
		for (String name : names)
			if (p.containsKey(name))
				record.put(name, p.get(name));
		return record;
	}

	private String newId(String prefix)
	{
		return prefix + (++clock % 100000);
	}

	private String newTs()
	{
		return ++clock + ".000100";
	}

	private Map<String, Object> channel(Map<String, ?> p)
	{
		return find("channels", "id", need(p, "channel"), "channel_not_found");
	}

	private List<String> members(String channel)
	{
		List<String> list = new ArrayList<>();
		for (Map<String, Object> r : filter(rows("members"), r -> channel.equals(r.get("_channel"))))
			list.add(str(r.get("_user")));
		return list;
	}

	private List<Map<String, Object>> messages(String channel, Predicate<Map<String, Object>> test)
	{
		return filter(rows("messages"), m -> (channel == null || channel.equals(m.get("_channel"))) && test.test(m));
	}

	private boolean types(Map<String, String> p, Map<String, Object> channel)
	{
		String kind = isTrue(channel.get("is_im")) ? "im" : isTrue(channel.get("is_mpim")) ? "mpim"
			: isTrue(channel.get("is_private")) ? "private_channel" : "public_channel";
		return p.getOrDefault("types", "public_channel").contains(kind);
	}

	// oldest/latest, or ts_from/ts_to, in epoch seconds
	private static boolean inRange(Map<String, String> p, Object value)
	{
		double v = Double.parseDouble(str(value));
		String from = p.containsKey("oldest") ? p.get("oldest") : p.get("ts_from");
		String to = p.containsKey("latest") ? p.get("latest") : p.get("ts_to");
		return (from == null || v >= Double.parseDouble(from)) && (to == null || v <= Double.parseDouble(to));
	}

	private Map<String, Object> byUser(String collection, String users)
	{
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map<String, Object> r : rows(collection))
			if (users == null || ("," + users + ",").contains("," + r.get("_user") + ","))
				result.put(str(r.get("_user")), r);
		return result;
	}

	/** One page of rows, from the cursor on, at most limit (default 100) long. */
	private static Map<String, Object> page(Map<String, String> p, String key, List<?> all, Predicate<Map<String, Object>> test)
	{
		List<Object> matching = new ArrayList<>();
		for (Object row : all)
			if (!(row instanceof Map) || test.test((Map<String, Object>)row))
				matching.add(row);
		int start = p.containsKey("cursor") ? Integer.parseInt(new String(Base64.getDecoder().decode(p.get("cursor"))).substring(5)) : 0;
		int limit = Math.min(Integer.parseInt(p.getOrDefault("limit", "100")), 1000);
		int end = Math.min(start + limit, matching.size());
		String next = end < matching.size() ? Base64.getEncoder().encodeToString(("next:" + end).getBytes()) : "";
		return ok(key, new ArrayList<>(matching.subList(Math.min(start, end), end)), "response_metadata", obj("next_cursor", next));
	}

	/** Search results: page (from 1) of count rows, with the paging block. */
	private static Map<String, Object> search(Map<String, String> p, String key, List<Map<String, Object>> found)
	{
		int count = Integer.parseInt(p.getOrDefault("count", "20"));
		int pageNumber = Integer.parseInt(p.getOrDefault("page", "1"));
		int pages = Math.max(1, (found.size() + count - 1) / count);
		int start = Math.min((pageNumber - 1) * count, found.size());
		List<Object> matches = new ArrayList<>();
		for (Map<String, Object> m : found.subList(start, Math.min(start + count, found.size())))
			matches.add(m.containsKey("_channel") ? copy(m, "channel", obj("id", m.get("_channel"))) : m);
		return ok("query", p.get("query"), key, obj("total", found.size(),
			"paging", obj("count", count, "total", found.size(), "page", pageNumber, "pages", pages), "matches", matches));
	}

	private Map<String, Object> find(String collection, String field, Object value, String error)
	{
		return one(collection, r -> String.valueOf(value).equals(str(r.get(field))), error);
	}

	private Map<String, Object> one(String collection, Predicate<Map<String, Object>> test)
	{
		return one(collection, test, "not_found");
	}

	private Map<String, Object> one(String collection, Predicate<Map<String, Object>> test, String error)
	{
		for (Map<String, Object> r : rows(collection))
			if (test.test(r))
				return r;
		throw new ApiError(error);
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Predicate<Map<String, Object>> test)
	{
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> r : rows)
			if (test.test(r))
				result.add(r);
		return result;
	}

	private static String need(Map<String, ?> p, String name)
	{
		Object value = p.get(name);
		if (value == null || value.toString().isEmpty())
			throw new ApiError(name.equals("channel") || name.equals("channel_id") ? "channel_not_found" : "invalid_arguments");
		return value.toString();
	}

	private static Map<String, Object> copy(Map<String, Object> record, Object... fieldsAndValues)
	{
		Map<String, Object> result = new LinkedHashMap<>(record);
		result.putAll(obj(fieldsAndValues));
		return result;
	}

	public static Map<String, Object> obj(Object... fieldsAndValues)
	{
		Map<String, Object> record = new LinkedHashMap<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			record.put((String)fieldsAndValues[i], fieldsAndValues[i + 1]);
		return record;
	}

	private static Map<String, Object> ok(Object... fieldsAndValues)
	{
		return copy(obj("ok", true), fieldsAndValues);
	}

	private static Map<String, Object> ok(Map<String, Object> record)
	{
		return copy(obj("ok", true), flatten(record));
	}

	private static Object[] flatten(Map<String, Object> record)
	{
		List<Object> list = new ArrayList<>();
		record.forEach((k, v) -> { list.add(k); list.add(v); });
		return list.toArray();
	}

	private static Map<String, Object> error(String code)
	{
		return obj("ok", false, "error", code);
	}

	private static boolean isTrue(Object value)
	{
		return "true".equals(String.valueOf(value));
	}

	private static boolean isZero(Object value)
	{
		return value == null || "0".equals(String.valueOf(value));
	}

	private static String str(Object value)
	{
		return value == null ? "" : value.toString();
	}

	private static void readForm(String text, Map<String, String> params)
	{
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
	}

	/** An answer {"ok":false,"error":code}. */
	static class ApiError extends RuntimeException
	{
		ApiError(String code)
		{
			super(code);
		}
	}

	/** JSON text to maps, lists, strings, numbers (as Long or Double), booleans and null, and back. */
	static class Json
	{
		private final String text;
		private int at;

		Json(String text)
		{
			this.text = text;
		}

		Object value()
		{
			while (Character.isWhitespace(text.charAt(at)))
				at++;
			char c = text.charAt(at++);
			if (c == '{' || c == '[')
			{
				Map<String, Object> object = new LinkedHashMap<>();
				List<Object> array = new ArrayList<>();
				char close = c == '{' ? '}' : ']';
				if (peek() == close)
					at++;
				else
				{
					do
					{
						if (c == '[')
							array.add(value());
						else
						{
							String name = (String)value();
							skip(':');
							object.put(name, value());
						}
					}
					while (next() == ',');
				}
				return c == '{' ? object : array;
			}
			if (c == '"')
			{
				StringBuilder sb = new StringBuilder();
				for (char d = text.charAt(at++); d != '"'; d = text.charAt(at++))
				{
					if (d == '\\')
					{
						d = text.charAt(at++);
						if (d == 'u')
						{
							d = (char)Integer.parseInt(text.substring(at, at + 4), 16);
							at += 4;
						}
						else if (d == 'n')
							d = '\n';
					}
					sb.append(d);
				}
				return sb.toString();
			}
			int start = at - 1;
			while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0)
				at++;
			String literal = text.substring(start, at);
			return literal.equals("null") ? null : literal.equals("true") || literal.equals("false") ? Boolean.valueOf(literal)
				: literal.contains(".") ? (Object)Double.valueOf(literal) : (Object)Long.valueOf(literal);
		}

		private char peek()
		{
			while (Character.isWhitespace(text.charAt(at)))
				at++;
			return text.charAt(at);
		}

		private char next()
		{
			peek();
			return text.charAt(at++);
		}

		private void skip(char c)
		{
			if (peek() != c)
				throw new ApiError("invalid_json");
			at++;
		}

		static String write(Object value)
		{
			StringBuilder sb = new StringBuilder();
			if (value instanceof Map)
			{
				sb.append('{');
				for (Map.Entry<?, ?> field : ((Map<?, ?>)value).entrySet())
					if (!field.getKey().toString().startsWith("_"))
						sb.append(sb.length() > 1 ? "," : "").append(write(field.getKey())).append(':').append(write(field.getValue()));
				return sb.append('}').toString();
			}
			if (value instanceof List)
			{
				sb.append('[');
				for (Object item : (List<?>)value)
					sb.append(sb.length() > 1 ? "," : "").append(write(item));
				return sb.append(']').toString();
			}
			if (value instanceof String)
			{
				sb.append('"');
				for (char c : ((String)value).toCharArray())
					sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int)c) : String.valueOf(c));
				return sb.append('"').toString();
			}
			return String.valueOf(value);
		}
	}
}
