// Stands in for the rest of the team-chat service's Web API that the stored procedures call, as a
// part of SlackWebApi over its in-memory data: conversations.open/invite/close/join/leave/mark,
// files.getUploadURLExternal/completeUploadExternal, users.setPhoto/deletePhoto,
// usergroups.enable/disable, dnd.endDnd/endSnooze/setSnooze, chat.scheduleMessage/meMessage/
// getPermalink/postEphemeral, calls.end, team.billing.info, slackLists.access.set/delete and
// slackLists.download.start/get; and the addresses the service hands out on its file hosts, here on
// the stand-in's own origin: /upload/{file id} takes a file's bytes (multipart part "file"),
// /download/{name} gives uploaded files, profile photos and list CSVs.
package CydaZo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SlackWebApiProcedures
{
	private final SlackWebApi api;
	private final Map<String, byte[]> downloads = new HashMap<>();
	private final Map<String, Map<String, Object>> uploads = new HashMap<>();
	private final Map<String, Map<String, Object>> jobs = new HashMap<>();
	private long counter;

	SlackWebApiProcedures(SlackWebApi api, HttpServer server)
	{
		this.api = api;
		server.createContext("/upload/", this::upload);
		server.createContext("/download/", this::download);
	}

	/** The fields of a multipart/form-data body, each value its bytes as ISO-8859-1 text. */
	static Map<String, String> parts(byte[] body, String type)
	{
		Map<String, String> fields = new HashMap<>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary)))
		{
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part.substring(0, Math.max(split, 0)));
			if (split >= 0 && name.find())
				fields.put(name.group(1), part.substring(split + 4, part.length() - 2));
		}
		return fields;
	}

	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> call(String method, Map<String, String> p, String user)
	{
		Map<String, Object> record;
		switch (method)
		{
			case "conversations.open":
				record = p.containsKey("channel") ? channel(p.get("channel")) : direct(need(p, "users"), user);
				boolean wasOpen = Boolean.TRUE.equals(record.get("is_open"));
				record.put("is_open", true);
				return ok("channel", SlackWebApi.obj("id", record.get("id")), "already_open", wasOpen);
			case "conversations.invite":
				record = channel(p.get("channel"));
				for (String invited : need(p, "users").split(","))
				{
					find("users", invited, "user_not_found");
					if (members(record.get("id")).contains(invited))
						throw new SlackWebApi.ApiError("already_in_channel");
					api.add("members", "_channel", record.get("id"), "_user", invited);
				}
				return ok("channel", record);
			case "conversations.close":
				record = channel(p.get("channel"));
				boolean closed = Boolean.FALSE.equals(record.get("is_open"));
				record.put("is_open", false);
				return closed ? ok("no_op", true, "already_closed", true) : ok();
			case "conversations.join":
				record = channel(p.get("channel"));
				if (isTrue(record.get("is_archived")))
					throw new SlackWebApi.ApiError("is_archived");
				if (members(record.get("id")).contains(user))
					return ok("channel", record, "already_in_channel", true);
				api.add("members", "_channel", record.get("id"), "_user", user);
				return ok("channel", record);
			case "conversations.leave":
				Object left = channel(p.get("channel")).get("id");
				if (!api.rows("members").removeIf(m -> left.equals(m.get("_channel")) && user.equals(m.get("_user"))))
					return ok("not_in_channel", true);
				return ok();
			case "conversations.mark":
				channel(p.get("channel")).put("last_read", need(p, "ts"));
				return ok();
			case "files.getUploadURLExternal":
				String fileId = "F" + next();
				uploads.put(fileId, SlackWebApi.obj("name", need(p, "filename"), "length", Long.parseLong(need(p, "length")), "user", user));
				return ok("upload_url", api.getOrigin() + "/upload/" + fileId, "file_id", fileId);
			case "files.completeUploadExternal":
				String shareTo = p.get("channel_id");
				if (shareTo != null)
					channel(shareTo);
				List<Object> done = new ArrayList<>();
				for (Object item : (List<Object>)new SlackWebApi.Json(need(p, "files")).value())
				{
					String id = str(((Map<String, Object>)item).get("id"));
					Map<String, Object> upload = uploads.get(id);
					if (upload == null || !upload.containsKey("data"))
						throw new SlackWebApi.ApiError("file_not_found");
					uploads.remove(id);
					String name = str(upload.get("name"));
					downloads.put(id, (byte[])upload.get("data"));
					record = api.add("files", "id", id, "name", name, "title", ((Map<String, Object>)item).getOrDefault("title", name),
						"filetype", name.substring(name.lastIndexOf('.') + 1), "size", ((byte[])upload.get("data")).length, "user", user,
						"created", now(), "url_private_download", api.getOrigin() + "/download/" + id, "channels", shareTo == null ? List.of() : List.of(shareTo));
					done.add(SlackWebApi.obj("id", id, "title", record.get("title")));
					if (shareTo != null)
						api.add("messages", "_channel", shareTo, "type", "message", "ts", newTs(), "user", user,
							"text", p.getOrDefault("initial_comment", ""), "files", List.of(record));
				}
				return ok("files", done);
			case "users.setPhoto":
				downloads.put("photo-" + user, need(p, "image").getBytes(StandardCharsets.ISO_8859_1));
				profile(user).putAll(SlackWebApi.obj("image_original", api.getOrigin() + "/download/photo-" + user, "is_custom_image", true));
				return ok();
			case "users.deletePhoto":
				downloads.remove("photo-" + user);
				profile(user).remove("image_original");
				profile(user).put("is_custom_image", false);
				return ok();
			case "usergroups.enable":
			case "usergroups.disable":
				record = find("usergroups", need(p, "usergroup"), "no_such_subteam");
				record.put("date_delete", method.endsWith("disable") ? now() : 0);
				return ok("usergroup", record);
			case "dnd.endDnd":
				dnd(user).put("dnd_enabled", false);
				return ok();
			case "dnd.endSnooze":
				record = dnd(user);
				if (!isTrue(record.get("snooze_enabled")))
					throw new SlackWebApi.ApiError("snooze_not_active");
				record.put("snooze_enabled", false);
				return ok("dnd_enabled", record.get("dnd_enabled"), "snooze_enabled", false);
			case "dnd.setSnooze":
				long seconds = Long.parseLong(need(p, "num_minutes")) * 60;
				record = dnd(user);
				record.putAll(SlackWebApi.obj("snooze_enabled", true, "snooze_endtime", now() + seconds, "snooze_remaining", seconds));
				return ok("snooze_enabled", true, "snooze_endtime", record.get("snooze_endtime"), "snooze_remaining", seconds);
			case "chat.scheduleMessage":
				String target = str(channel(p.get("channel")).get("id"));
				long postAt = Long.parseLong(need(p, "post_at"));
				if (postAt <= now())
					throw new SlackWebApi.ApiError("time_in_past");
				record = api.add("scheduled", "id", "Q" + next(), "channel_id", target, "post_at", postAt, "date_created", now(), "text", need(p, "text"));
				return ok("channel", target, "scheduled_message_id", record.get("id"), "post_at", postAt,
					"message", SlackWebApi.obj("type", "message", "user", user, "text", record.get("text")));
			case "chat.meMessage":
				record = api.add("messages", "_channel", channel(p.get("channel")).get("id"), "type", "message", "subtype", "me_message",
					"ts", newTs(), "user", user, "text", need(p, "text"));
				return ok("channel", record.get("_channel"), "ts", record.get("ts"));
			case "chat.getPermalink":
				String in = str(channel(p.get("channel")).get("id"));
				String ts = need(p, "message_ts");
				first("messages", m -> in.equals(m.get("_channel")) && ts.equals(m.get("ts")), "message_not_found");
				return ok("channel", in, "permalink", "https://" + first("team", r -> true, "team_not_found").get("domain")
					+ ".slack.com/archives/" + in + "/p" + ts.replace(".", ""));
			case "chat.postEphemeral":
				Object to = channel(p.get("channel")).get("id");
				if (!members(to).contains(need(p, "user")))
					throw new SlackWebApi.ApiError("user_not_in_channel");
				need(p, "text");
				return ok("message_ts", newTs());
			case "calls.end":
				record = find("calls", need(p, "id"), "invalid_call_id");
				record.put("date_end", now());
				if (p.containsKey("duration"))
					record.put("duration", Long.parseLong(p.get("duration")));
				return ok();
			case "team.billing.info":
				return ok("plan", first("team", r -> true, "team_not_found").get("plan"));
			case "slackLists.access.set":
			case "slackLists.access.delete":
				Map<String, Object> access = (Map<String, Object>)list(p).computeIfAbsent("_access", key -> new LinkedHashMap<>());
				String ids = p.containsKey("channel_ids") ? p.get("channel_ids") : need(p, "user_ids");
				for (String id : ids.split(","))
				{
					if (method.endsWith("set"))
						access.put(id, need(p, "access_level"));
					else
						access.remove(id);
				}
				return ok();
			case "slackLists.download.start":
				String job = "LD" + next();
				jobs.put(job, SlackWebApi.obj("list_id", list(p).get("id"), "archived", "true".equals(p.get("include_archived")), "polls", 0));
				return ok("job_id", job);
			case "slackLists.download.get":
				// A job is in progress when first asked about and done after; it fails when its list is gone.
				Map<String, Object> started = jobs.get(need(p, "job_id"));
				if (started == null || !started.get("list_id").equals(p.get("list_id")))
					throw new SlackWebApi.ApiError("job_not_found");
				if (api.rows("files").stream().noneMatch(f -> started.get("list_id").equals(f.get("id"))))
					return ok("status", "FAILED");
				if ((int)started.put("polls", (int)started.get("polls") + 1) == 0)
					return ok("status", "IN_PROGRESS");
				downloads.put(p.get("job_id") + ".csv", csv(p.get("list_id"), (boolean)started.get("archived")).getBytes(StandardCharsets.UTF_8));
				return ok("status", "COMPLETED", "download_url", api.getOrigin() + "/download/" + p.get("job_id") + ".csv");
			default:
				throw new SlackWebApi.ApiError("unknown_method");
		}
	}

	private void upload(HttpExchange exchange) throws IOException
	{
		String id = exchange.getRequestURI().getPath().substring("/upload/".length());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String file = parts(body, String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))).get("file");
		synchronized (this)
		{
			Map<String, Object> upload = uploads.get(id);
			if (upload != null && file != null)
				upload.put("data", file.getBytes(StandardCharsets.ISO_8859_1));
			answer(exchange, upload == null ? 404 : file == null ? 400 : 200, ("OK - " + (file == null ? 0 : file.length())).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void download(HttpExchange exchange) throws IOException
	{
		byte[] data;
		synchronized (this)
		{
			data = downloads.get(exchange.getRequestURI().getPath().substring("/download/".length()));
		}
		answer(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	// The open direct message (one other user) or group message of these users, made when there is none.
	private Map<String, Object> direct(String users, String user)
	{
		TreeSet<Object> people = new TreeSet<>(List.of(users.split(",")));
		for (Object person : people)
			find("users", str(person), "user_not_found");
		people.add(user);
		for (Map<String, Object> c : api.rows("channels"))
			if ((isTrue(c.get("is_im")) || isTrue(c.get("is_mpim"))) && new TreeSet<>(members(c.get("id"))).equals(people))
				return c;
		Map<String, Object> record = api.add("channels", "id", "D" + next(), "is_im", people.size() == 2, "is_mpim", people.size() > 2, "created", now());
		for (Object person : people)
			api.add("members", "_channel", record.get("id"), "_user", person);
		return record;
	}

	// The list CSV: a row of the item id and field keys, then a row an item with each field's text.
	@SuppressWarnings("unchecked")
	private String csv(String listId, boolean archived)
	{
		List<String> keys = new ArrayList<>();
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> item : api.rows("listitems"))
		{
			if (!listId.equals(item.get("list_id")) || (!archived && isTrue(item.get("_archived"))))
				continue;
			items.add(item);
			for (Object field : (List<Object>)item.getOrDefault("fields", List.of()))
				if (!keys.contains(str(((Map<String, Object>)field).get("key"))))
					keys.add(str(((Map<String, Object>)field).get("key")));
		}
		StringBuilder sb = new StringBuilder("id");
		for (String key : keys)
			sb.append(',').append(cell(key));
		for (Map<String, Object> item : items)
		{
			Map<String, Object> texts = new HashMap<>();
			for (Object field : (List<Object>)item.getOrDefault("fields", List.of()))
				texts.put(str(((Map<String, Object>)field).get("key")), ((Map<String, Object>)field).get("text"));
			sb.append("\r\n").append(cell(str(item.get("id"))));
			for (String key : keys)
				sb.append(',').append(cell(str(texts.get(key))));
		}
		return sb.append("\r\n").toString();
	}

	private static String cell(String text)
	{
		return text.matches("[^,\"\r\n]*") ? text : "\"" + text.replace("\"", "\"\"") + "\"";
	}

	private Map<String, Object> channel(String id)
	{
		if (id == null || id.isEmpty())
			throw new SlackWebApi.ApiError("channel_not_found");
		return find("channels", id, "channel_not_found");
	}

	private Map<String, Object> list(Map<String, String> p)
	{
		String id = need(p, "list_id");
		return first("files", f -> id.equals(f.get("id")) && "list".equals(f.get("filetype")), "list_not_found");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> profile(String user)
	{
		return (Map<String, Object>)find("users", user, "user_not_found").computeIfAbsent("profile", key -> new LinkedHashMap<>());
	}

	private Map<String, Object> dnd(String user)
	{
		for (Map<String, Object> r : api.rows("dnd"))
			if (user.equals(r.get("_user")))
				return r;
		return api.add("dnd", "_user", user, "dnd_enabled", false, "snooze_enabled", false);
	}

	private List<Object> members(Object channel)
	{
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> r : api.rows("members"))
			if (channel.equals(r.get("_channel")))
				list.add(r.get("_user"));
		return list;
	}

	private Map<String, Object> find(String collection, String id, String error)
	{
		return first(collection, r -> id.equals(str(r.get("id"))), error);
	}

	private Map<String, Object> first(String collection, Predicate<Map<String, Object>> test, String error)
	{
		for (Map<String, Object> r : api.rows(collection))
			if (test.test(r))
				return r;
		throw new SlackWebApi.ApiError(error);
	}

	private static String need(Map<String, String> p, String name)
	{
		String value = p.get(name);
		if (value == null || value.isEmpty())
			throw new SlackWebApi.ApiError("invalid_arguments");
		return value;
	}

	private static Map<String, Object> ok(Object... fieldsAndValues)
	{
		Map<String, Object> answer = SlackWebApi.obj("ok", true);
		answer.putAll(SlackWebApi.obj(fieldsAndValues));
		return answer;
	}

	private long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	private long next()
	{
		return ++counter;
	}

	private String newTs()
	{
		return now() + "." + String.format("%06d", next());
	}

	private static boolean isTrue(Object value)
	{
		return "true".equals(String.valueOf(value));
	}

	private static String str(Object value)
	{
		return value == null ? "" : value.toString();
	}
}
