package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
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
		api.add("users", "id", "U1", "name", "ada", "profile", SlackWebApi.obj("email", "ada@example.com"));
		api.add("users", "id", "U2", "name", "bob", "profile", SlackWebApi.obj("email", "bob@example.com"));
		api.add("channels", "id", "C1", "name", "general", "is_private", false);
		api.add("channels", "id", "C2", "name", "random", "is_private", false, "is_archived", true);
		api.add("channels", "id", "C3", "name", "secret", "is_private", true);
		api.add("members", "_channel", "C1", "_user", "U1");
		api.add("members", "_channel", "C1", "_user", "U2");
		List<Object> reactions = List.of(SlackWebApi.obj("name", "wave", "users", List.of("U1"), "count", 1));
		api.add("messages", "_channel", "C1", "ts", "1700000300.000100", "user", "U1", "text", "hello all", "client_msg_id", "m1", "reactions", reactions);
		api.add("messages", "_channel", "C2", "ts", "1700000400.000200", "user", "U2", "text", "hello again", "client_msg_id", "m1", "reactions", reactions);
		api.add("messages", "_channel", "C2", "ts", "1700000500.000300", "user", "U2", "text", "bye", "client_msg_id", "m2");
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

		// the same message seen in two conversations gives one reaction row
		List<Map<String, String>> reactionRows = host.select("Reactions", null);
		assertEquals(List.of("wave"), column(reactionRows, "Name"));
		assertEquals("C1", reactionRows.get(0).get("ChannelId"));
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

	private static List<String> column(List<Map<String, String>> rows, String name)
	{
		List<String> values = new ArrayList<String>();
		for (Map<String, String> row : rows)
			values.add(row.get(name));
		return values;
	}
}
