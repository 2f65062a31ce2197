package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoredProceduresTest
{
	static SlackHost host;

	@BeforeAll
	static void start() throws Exception
	{
		host = new SlackHost();
		SlackWebApi api = host.api;
		api.add("users", "id", "U1", "name", "ann");
		api.add("users", "id", "U2", "name", "bob");
		api.add("channels", "id", "C1", "name", "general");
		api.add("channels", "id", "C2", "name", "random");
		api.add("members", "_channel", "C1", "_user", "U1");
		api.add("messages", "_channel", "C1", "type", "message", "ts", "1700000000.000100", "user", "U1", "text", "hi");
	}

	@AfterAll
	static void stop()
	{
		host.api.stop();
	}

	private static Map<String, String> one(String operation, Object... inputs) throws Exception
	{
		List<Map<String, String>> rows = host.exec(operation, inputs);
		assertEquals(1, rows.size());
		assertEquals("true", rows.get(0).get("Success"));
		return rows.get(0);
	}

	private static long members(String channel, String user)
	{
		return host.api.rows("members").stream().filter(m -> channel.equals(m.get("_channel")) && user.equals(m.get("_user"))).count();
	}

	@Test
	void channelOperations() throws Exception
	{
		one("openchannel", "Users", "U2");
		assertEquals(1, host.api.rows("channels").stream().filter(c -> Boolean.TRUE.equals(c.get("is_im")) && Boolean.TRUE.equals(c.get("is_open"))).count());
		one("InviteUser", "ChannelId", "C1", "Users", "U2");
		assertEquals(1, members("C1", "U2"));
		ProcessingException e = assertThrows(ProcessingException.class, () -> host.exec("InviteUser", "ChannelId", "C1", "Users", "U2"));
		assertEquals("already_in_channel", e.getMessage());
		assertEquals(List.of("C1", "C2"), host.exec("JoinMultipleChannels", "ChannelIds", "C1, C2").stream().map(r -> r.get("ChannelId")).toList());
		assertEquals("true", one("JoinChannel", "ChannelId", "C2").get("AlreadyInChannel"));
		assertEquals("false", one("LeaveChannel", "ChannelId", "C2").get("NotInChannel"));
		assertEquals(0, members("C2", "U1"));
		one("SetReadCursor", "ChannelId", "C1", "Ts", "1700000000.000100");
		assertEquals("false", one("CloseChannel", "ChannelId", "C1").get("AlreadyClosed"));
		assertEquals("true", one("CloseChannel", "ChannelId", "C1").get("AlreadyClosed"));

		e = assertThrows(ProcessingException.class, () -> host.exec("OpenChannel"));
		assertEquals("At least one of ChannelId or Users is required", e.getMessage());
		assertEquals(List.of(), host.exec("NoSuchOperation"));
	}

	@Test
	void uploadThenDownload(@TempDir Path dir) throws Exception
	{
		byte[] content = new byte[256];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte)i;
		one("UploadFile", "Content", new ByteArrayInputStream(content), "FileName", "all.bin", "Size", "256", "Title", "All bytes", "ChannelId", "C1");
		Map<String, Object> file = host.api.rows("files").get(host.api.rows("files").size() - 1);
		assertEquals("All bytes", file.get("title"));
		String id = (String)file.get("id");
		assertEquals(Base64.getEncoder().encodeToString(content), one("DownloadFile", "FileId", id, "Encoding", "BASE64").get("FileData"));

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		one("DownloadFile", "FileId", id, "FileStream", stream);
		assertArrayEquals(content, stream.toByteArray());

		Path source = Files.writeString(dir.resolve("notes.txt"), "from disk");
		one("UploadFile", "FullPath", source.toString(), "Size", "9");
		String fromDisk = (String)host.api.rows("files").get(host.api.rows("files").size() - 1).get("id");
		one("DownloadFile", "FileId", fromDisk, "FileLocation", dir.resolve("out").toString());
		assertEquals("from disk", Files.readString(dir.resolve("out").resolve("notes.txt")));

		ProcessingException e = assertThrows(ProcessingException.class, () -> host.exec("UploadFile", "Title", "none"));
		assertEquals("Column FullPath OR (Content AND FileName) is required to execute this Stored Procedure.", e.getMessage());
	}

	@Test
	void messageUserAndTeamOperations() throws Exception
	{
		host.api.add("usergroups", "id", "S1", "name", "devs", "date_delete", 0);
		host.api.add("calls", "id", "R1", "date_start", 1700000000);
		host.api.rows("team").get(0).put("plan", "plus");

		long postAt = System.currentTimeMillis() / 1000 + 3600;
		Map<String, String> scheduled = one("SendScheduleMessage", "ChannelId", "C1", "PostAt", String.valueOf(postAt), "Text", "later");
		assertEquals(String.valueOf(postAt), scheduled.get("PostAt"));
		assertEquals(scheduled.get("ScheduledMessageId"), host.api.rows("scheduled").get(0).get("id"));
		assertNotNull(one("ShareMeMessage", "ChannelId", "C1", "Text", "waves").get("Ts"));
		assertEquals("https://teamone.slack.com/archives/C1/p1700000000000100",
			one("GetPermaLink", "ChannelId", "C1", "MessageTs", "1700000000.000100").get("Permalink"));
		assertNotNull(one("SendEphemeralMessage", "ChannelId", "C1", "User", "U1", "Text", "psst").get("MessageTs"));
		assertEquals("plus", one("GetTeamBillingInfo").get("Plan"));
		one("EndCall", "CallId", "R1", "Duration", "60");
		assertEquals(60L, host.api.rows("calls").get(0).get("duration"));

		assertEquals("1800", one("SetSnooze", "NumMinutes", "30").get("SnoozeRemaining"));
		assertEquals("false", one("EndSnooze").get("SnoozeEnabled"));
		ProcessingException e = assertThrows(ProcessingException.class, () -> host.exec("EndSnooze"));
		assertEquals("snooze_not_active", e.getMessage());
		one("EndDnd");

		one("EnableDisableUserGroup", "UserGroupId", "S1", "Action", "Disable");
		assertNotEquals("0", String.valueOf(host.api.rows("usergroups").get(0).get("date_delete")));
		one("EnableDisableUserGroup", "UserGroupId", "S1", "Action", "Enable");
		assertEquals("0", String.valueOf(host.api.rows("usergroups").get(0).get("date_delete")));

		one("AddOrRemoveProfilePhoto", "Action", "Add", "Content", new ByteArrayInputStream("PNG".getBytes()));
		Map<?, ?> profile = (Map<?, ?>)host.api.rows("users").get(0).get("profile");
		assertEquals(true, profile.get("is_custom_image"));
		one("AddOrRemoveProfilePhoto", "Action", "Remove");
		assertEquals(false, profile.get("is_custom_image"));

		e = assertThrows(ProcessingException.class, () -> host.exec("GetPermaLink", "ChannelId", "C1"));
		assertEquals("Column MessageTs is required to execute this Stored Procedure.", e.getMessage());
	}

	@Test
	void listOperations() throws Exception
	{
		Map<String, Object> list = host.api.add("files", "id", "F9", "name", "Tasks", "filetype", "list");
		host.api.add("listitems", "id", "Rec1", "list_id", "F9", "fields", List.of(SlackWebApi.obj("key", "name", "text", "Buy, milk")));
		one("SetListAccess", "ListId", "F9", "AccessLevel", "write", "UserIds", "U2");
		assertEquals(Map.of("U2", "write"), list.get("_access"));
		one("RevokeListAccess", "ListId", "F9", "UserIds", "U2");
		assertEquals(Map.of(), list.get("_access"));

		// The job is in progress at the first poll and done at the second.
		Map<String, String> done = one("DownloadList", "ListId", "F9");
		assertEquals("COMPLETED", done.get("Status"));
		assertEquals("id,name\r\nRec1,\"Buy, milk\"\r\n", done.get("FileData"));
		assertEquals(done.get("FileData"), one("DownloadList", "ListCsvDownloadUrl", done.get("DownloadUrl")).get("FileData"));

		host.api.rows("files").remove(list);
		ProcessingException e = assertThrows(ProcessingException.class, () -> host.exec("DownloadList", "ListId", "F9", "JobId", done.get("JobId")));
		assertEquals("slackLists.download.get reported FAILED for job " + done.get("JobId") + " on list F9.", e.getMessage());
		e = assertThrows(ProcessingException.class, () -> host.exec("DownloadList", "JobId", "x"));
		assertEquals("DownloadList requires either ListCsvDownloadUrl or ListId.", e.getMessage());
	}

	@Test
	void connectionChecks() throws Exception
	{
		try
		{
			host.connection.setProperty("ReadOnly", "true");
			ProcessingException e = assertThrows(ProcessingException.class, () -> host.exec("EndDnd"));
			assertEquals("EndDnd is not supported on a read-only connection.", e.getMessage());
			host.connection.setProperty("ReadOnly", null);
			host.connection.setProperty("DiskIO", "false");
			e = assertThrows(ProcessingException.class, () -> host.exec("DownloadList", "ListCsvDownloadUrl", "https://slack.com/x", "FileLocation", "out"));
			assertEquals("DownloadList needs diskio access, which this connection does not allow.", e.getMessage());
		}
		finally
		{
			host.connection = new SlackConnection();
		}
	}
}
