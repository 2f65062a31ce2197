package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SlackSelectTest
{
	static SlackHost host;

	@BeforeAll
	static void start() throws Exception
	{
		host = new SlackHost();
		SlackWebApi api = host.api;
		api.add("users", "id", "U1", "name", "ada", "profile", SlackWebApi.obj("email", "ada@example.com", "status_text", "coding"));
		api.add("users", "id", "U2", "name", "bob", "profile", SlackWebApi.obj("email", "bob@example.com", "status_text", "lunch"));
		api.add("channels", "id", "C1", "name", "general", "is_private", false);
		api.add("channels", "id", "C2", "name", "random", "is_private", false, "is_archived", true);
		api.add("channels", "id", "C3", "name", "secret", "is_private", true);
		api.add("members", "_channel", "C1", "_user", "U1");
		api.add("members", "_channel", "C1", "_user", "U2");
		List<Object> reactions = List.of(SlackWebApi.obj("name", "wave", "users", List.of("U1"), "count", 1), SlackWebApi.obj("name", "eyes", "users", List.of("U2"), "count", 1));
		api.add("messages", "_channel", "C1", "ts", "1700000300.000100", "user", "U1", "text", "hello all", "client_msg_id", "m1", "reactions", reactions);
		api.add("messages", "_channel", "C2", "ts", "1700000400.000200", "user", "U2", "text", "hello again", "client_msg_id", "m1", "reactions", reactions);
		api.add("messages", "_channel", "C2", "ts", "1700000500.000300", "user", "U2", "text", "bye", "client_msg_id", "m2");
		api.add("messages", "_channel", "C2", "ts", "1700000600.000400", "user", "U1", "text", "reply", "client_msg_id", "m3", "thread_ts", "1700000500.000300");
		api.add("pins", "_channel", "C2", "_ts", "1700000500.000300", "type", "message");
		api.add("pins", "_channel", "C2", "_ts", "1700000400.000200", "type", "message");
		api.add("featured", "_channel", "C1", "id", "Ft1", "title", "build");
		api.add("featured", "_channel", "C1", "id", "Ft2", "title", "deploy");
		api.add("dnd", "_user", "U1", "dnd_enabled", true, "next_dnd_start_ts", 1700000000, "next_dnd_end_ts", 1700003600);
		api.add("dnd", "_user", "U2", "dnd_enabled", false, "next_dnd_start_ts", 1, "next_dnd_end_ts", 1);
	}

	@AfterAll
	static void stop()
	{
		host.api.stop();
	}

	@Test
	void pagedSelectShapesChannelRows() throws Exception
	{
		host.pageSize = 2;
		try
		{
			List<Map<String, String>> channels = host.select("Channels", null);
			assertEquals(List.of("C1", "C2", "C3"), column(channels, "Id"));
			assertEquals("https://teamone.slack.com/archives/C3", channels.get(2).get("ItemUrl"));
			assertEquals(List.of("true", "true", "false"), column(channels, "IsPublic"));
			assertEquals(List.of("C1", "C3"), column(host.select("Channels", SlackHost.eq("IsArchived", "false")), "Id"));
			// the builder of a statement gives the same URLs on every page
			SlackQueryBuilder builder = host.builder(new SelectQuery(null, null, SlackHost.table("Channels")), OperationType.SELECT, null);
			assertEquals(builder.buildRequestUrls(), builder.buildRequestUrls());

			// search pages by number: two matches, one a page
			host.pageSize = 1;
			List<Map<String, String>> found = host.select("Messages", SlackHost.eq("SearchTerm", "hello"));
			assertEquals(List.of("C1", "C2"), column(found, "ChannelId"));
		}
		finally
		{
			host.pageSize = 200;
		}
	}

	@Test
	void filteredSelectGivesTheKeyColumns() throws Exception
	{
		List<Map<String, String>> messages = host.select("Messages", SlackHost.eq("ChannelId", "C2"));
		assertEquals(List.of("1700000500.000300", "1700000400.000200"), column(messages, "Id"));
		assertEquals(List.of("C2", "C2"), column(messages, "ChannelId"));
		assertEquals("2023-11-14T22:21:40Z", messages.get(0).get("CreatedTime"));
		assertEquals("https://teamone.slack.com/archives/C2/p1700000500000300", messages.get(0).get("ItemUrl"));
		FromClause since = new BinaryComparison(new ColumnRef(null, "CreatedTime"), ComparisonOperator.BIGGER_EQUAL, new LiteralExpression(LiteralType.STRING, "2023-11-14T22:21:00Z"));
		assertEquals(List.of("1700000500.000300"), column(host.select("Messages", SlackHost.and(SlackHost.eq("ChannelId", "C2"), since)), "Id"));
		List<Map<String, String>> replies = host.select("MessageReplies", SlackHost.and(SlackHost.eq("ChannelId", "C2"), SlackHost.eq("ParentMessageId", "1700000500.000300")));
		assertEquals("2023-11-14T22:21:40Z", replies.get(1).get("ParentCreatedTime"));
		// a thread read by its parent's id, for two of its columns: every row gets the parent
		replies = host.select("MessageReplies", SlackHost.and(SlackHost.eq("ChannelId", "C2"), SlackHost.eq("Id", "1700000500.000300")), List.of("Id", "ParentCreatedTime"));
		assertEquals(List.of("2023-11-14T22:21:40Z", "2023-11-14T22:21:40Z"), column(replies, "ParentCreatedTime"));
		assertEquals(List.of("1700000500.000300", "1700000400.000200"), column(host.select("Pins", SlackHost.eq("ChannelId", "C2"), List.of("Id", "PinnedToChannelIds")), "Id"));
		SlackQueryBuilder logs = host.builder(new SelectQuery(null, SlackHost.eq("TeamId", "T1"), SlackHost.table("TeamAccessLogs")), OperationType.SELECT, null);
		assertEquals(List.of("https://slack.com/api/team.accessLogs?team_id=T1"), logs.buildRequestUrls());
		assertEquals(List.of("coding", "lunch"), column(host.select("Users", null), "StatusText"));
		assertEquals(List.of("bob"), column(host.select("Users", SlackHost.eq("Id", "U2")), "Name"));
		assertEquals(List.of("U1"), column(host.select("Users", SlackHost.eq("ProfileEmail", "ada@example.com")), "Id"));
	}

	@Test
	void rowsFanOutAndDuplicatesAreSkipped() throws Exception
	{
		List<Map<String, String>> members = host.select("ConversationMembers", SlackHost.eq("ChannelId", "C1"));
		assertEquals(List.of("U1", "U2"), column(members, "MemberId"));
		assertEquals(List.of("C1", "C1"), column(members, "ChannelId"));

		List<Map<String, String>> dnd = host.select("TeamInfo", null);
		assertEquals(List.of("U1", "U2"), column(dnd, "User"));
		assertEquals(List.of("true", "false"), column(dnd, "DndEnabled"));

		// a row a reaction; the same message seen in two conversations gives its reactions once
		List<Map<String, String>> reactionRows = host.select("Reactions", null);
		assertEquals(List.of("wave", "eyes"), column(reactionRows, "Name"));
		assertEquals("C1", reactionRows.get(0).get("ChannelId"));
		assertEquals(List.of("Ft1", "Ft2"), column(host.select("FeaturedWorkflows", SlackHost.eq("ChannelId", "C1")), "TriggerId"));

		// the repeat path matches its own items, at its own depth
		String json = "{\"channels\":[{\"id\":\"C1\",\"name\":\"a\"},{\"id\":\"C2\",\"name\":\"b\"},{\"id\":\"C3\",\"name\":\"c\"}],"
			+ "\"team\":{\"channels\":[{\"id\":\"T1\"}]}}";
		assertEquals(3, read(json, "/json/channels"));
		assertEquals(1, read(json, "json/channels[2]/name"));
		assertEquals(1, read(json, "json/channels[@id='C2']/name"));
	}

	@Test
	void errorsOfTheQueryAndOfTheApi() throws Exception
	{
		ProcessingException required = assertThrows(ProcessingException.class, () -> host.select("Calls", null));
		assertEquals("The columns 'Id' are required in WHERE clause, with the '=' operand.", required.getMessage());

		ProcessingException api = assertThrows(ProcessingException.class, () -> host.select("Messages", SlackHost.eq("ChannelId", "C9")));
		assertEquals(262146, api.getCode());
		assertEquals("channel_not_found", api.getMessage());

		assertEquals("not_found", assertThrows(ProcessingException.class,
			() -> host.select("Reminders", SlackHost.eq("Id", "Rm9"))).getMessage());

		DataRow props = new DataRow();
		props.set("accesstoken", "xoxp-unknown");
		HttpPagedRequest request = new HttpPagedRequest();
		assertEquals("invalid_auth", assertThrows(ProcessingException.class,
			() -> request.executeWithProperties("https://slack.com/api/users.list", "GET", "/json/members", props)).getMessage());

		// a reused request reads only its own response
		DataRow token = new DataRow();
		token.set("accesstoken", SlackHost.TOKEN);
		HttpRequest download = new HttpRequest(token, new DataRow());
		download.setUrl("https://slack.com/api/users.list");
		download.setAuthorization("Bearer " + SlackHost.TOKEN);
		HttpPagedRequest reused = new HttpPagedRequest();
		reused.fetchBytes("GET", download);
		reused.executeWithProperties("https://slack.com/api/users.list", "GET", "/json/members", token);
		assertEquals("invalid_auth", assertThrows(ProcessingException.class,
			() -> reused.executeWithProperties("https://slack.com/api/users.list", "GET", "/json/members", props)).getMessage());

		// without a token nothing is sent: an unreachable origin is never tried
		System.setProperty(HttpClient.ORIGIN_PROPERTY, "http://127.0.0.1:1");
		try
		{
			ProcessingException missing = assertThrows(ProcessingException.class,
				() -> request.executeWithProperties("https://slack.com/api/users.list", "GET", "/json/members", new DataRow()));
			assertEquals("The connection property 'OAuthAccessToken' must be specified.", missing.getMessage());
		}
		finally
		{
			System.setProperty(HttpClient.ORIGIN_PROPERTY, host.api.getOrigin());
		}
	}

	@Test
	void joinsSupplyTheMissingKeys() throws Exception
	{
		ConnectionConfig config = new ConnectionConfig();
		config.setProperty("ChannelType", "private");
		config.setProperty("OAuthAccessToken", "xoxb-bot");
		SlackTableDefinition definition = new SlackTableDefinition(host.schemas, config);

		BaseTableDefinition.TableJoin channels = definition.getJoins("Channels").get(0);
		assertNull(channels.table);
		assertEquals("WHERE IsPrivate = true", channels.where);

		BaseTableDefinition.TableJoin messages = definition.getJoins("Messages").get(0);
		assertEquals("ChannelId", messages.column);
		assertEquals("Channels", messages.table);
		assertEquals("Where IsMember=true OR IsDirectMessage=true OR IsMultipartyDirectMessage=true", messages.where);

		// a filter that gives the key needs no join
		definition.setFilter(java.util.Map.of("channelid", new TimeFilter(ComparisonOperator.EQUAL, "C1", List.of("C1"))));
		assertTrue(definition.getJoins("Messages").isEmpty());
		List<BaseTableDefinition.TableJoin> replies = definition.getJoins("MessageReplies");
		assertEquals("WHERE (ChannelId, ParentMessageId) IN (SELECT ChannelId, Id FROM Messages WHERE ChannelId = 'C1')", replies.get(0).where);
	}

	private static int read(String json, String repeatPath) throws ProcessingException
	{
		JsonReader reader = new JsonReader(new ActionContextBuilder().build());
		reader.readRecords(new Hashtable<String, String>(), repeatPath, true);
		reader.parseText(json);
		return reader.getRecordCount();
	}

	private static List<String> column(List<Map<String, String>> rows, String name)
	{
		List<String> values = new ArrayList<String>();
		for (Map<String, String> row : rows)
			values.add(row.get(name));
		return values;
	}
}
