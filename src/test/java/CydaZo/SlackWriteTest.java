package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SlackWriteTest
{
	static SlackHost host;

	@BeforeAll
	static void start() throws Exception
	{
		host = new SlackHost();
		host.api.add("channels", "id", "C1", "name", "general", "is_private", false);
	}

	@AfterAll
	static void stop()
	{
		host.api.stop();
	}

	@Test
	void insertByUrlParametersAndUpdate() throws Exception
	{
		DataRow created = host.execute(new InsertStatement(SlackHost.table("Channels"), SlackHost.set("Name", "dev")), OperationType.INSERT);
		String id = created.getValue("id");
		host.execute(new UpdateStatement(SlackHost.table("Channels"), SlackHost.set("Topic", "builds"), SlackHost.eq("Id", id)), OperationType.UPDATE);

		Map<String, String> row = host.select("Channels", SlackHost.eq("Id", id)).get(0);
		assertEquals("dev", row.get("Name"));
		assertEquals("builds", row.get("Topic"));
	}

	@Test
	void insertByJsonBodyThenUpdateAndDelete() throws Exception
	{
		InsertStatement insert = new InsertStatement(SlackHost.table("Messages"), SlackHost.set("ChannelId", "C1", "Text", "first \"draft\""));
		insert.setSchema(host.schemas.getSchema("Messages"));
		SlackQueryBuilder builder = new SlackQueryBuilder(insert, OperationType.INSERT);
		builder.setSchema(insert.getSchema());
		builder.setConfig(host.schemas.getOptions("Messages"));
		assertEquals(List.of("https://slack.com/api/chat.postMessage"), builder.buildRequestUrls());
		assertEquals("{\"channel\":\"C1\",\"text\":\"first \\\"draft\\\"\"}", builder.buildJsonBody());

		DataRow posted = host.execute(new InsertStatement(SlackHost.table("Messages"), SlackHost.set("ChannelId", "C1", "Text", "first")), OperationType.INSERT);
		String ts = posted.getValue("ts");
		assertEquals("first", posted.getValue("message_text"));

		FromClause key = SlackHost.and(SlackHost.eq("ChannelId", "C1"), SlackHost.eq("Id", ts));
		host.execute(new UpdateStatement(SlackHost.table("Messages"), SlackHost.set("Text", "edited"), key), OperationType.UPDATE);
		assertEquals("edited", host.select("Messages", SlackHost.eq("ChannelId", "C1")).get(0).get("Text"));

		host.execute(new DeleteStatement(SlackHost.table("Messages"), key), OperationType.DELETE);
		assertEquals(List.of(), host.select("Messages", SlackHost.eq("ChannelId", "C1")));
	}

	@Test
	void theBuilderRefusesWhatTheTableDoesNotTake() throws Exception
	{
		ProcessingException id = assertThrows(ProcessingException.class, () -> host.execute(new InsertStatement(SlackHost.table("Channels"),
			SlackHost.set("Id", "C9", "Name", "x")), OperationType.INSERT));
		assertEquals("'Id' parameter can not be set on INSERT.", id.getMessage());
		assertEquals(393220, id.getCode());
		assertEquals("The following columns are required for INSERT: JoinURL.", refusal(new InsertStatement(SlackHost.table("Calls"),
			SlackHost.set("ExternalUniqueId", "e1")), OperationType.INSERT));
		assertEquals("The columns 'id' are required in WHERE clause, with the '=' operand.", refusal(new UpdateStatement(
			SlackHost.table("Messages"), SlackHost.set("Text", "x"), SlackHost.eq("ChannelId", "C1")), OperationType.UPDATE));
		assertEquals("DesktopAppJoinURL cannot be updated alone. It must be accompanied by JoinURL or Title.", refusal(new UpdateStatement(
			SlackHost.table("Calls"), SlackHost.set("DesktopAppJoinURL", "app://x"), SlackHost.eq("Id", "R1")), OperationType.UPDATE));
	}

	private static String refusal(QueryNode statement, OperationType operation)
	{
		return assertThrows(ProcessingException.class, () -> host.execute(statement, operation)).getMessage();
	}
}
