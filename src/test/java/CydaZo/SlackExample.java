package CydaZo;

import java.util.Map;

/**
 * The README example: the host's part, against the Web API stand-in.
 */
public class SlackExample
{
	public static void main(String[] args) throws Exception
	{
		SlackHost host = new SlackHost();
		SlackWebApi api = host.api;
		api.add("users", "id", "U1", "name", "ada", "real_name", "Ada L", "profile", SlackWebApi.obj("email", "ada@example.com"));
		api.add("users", "id", "U2", "name", "bob", "real_name", "Bob M", "profile", SlackWebApi.obj("email", "bob@example.com"));
		api.add("channels", "id", "C1", "name", "general", "is_private", false, "is_general", true, "created", 1700000000);
		api.add("channels", "id", "C2", "name", "random", "is_private", false, "created", 1700000100);
		api.add("channels", "id", "C3", "name", "secret", "is_private", true, "created", 1700000200);
		api.add("messages", "_channel", "C1", "type", "message", "ts", "1700000300.000100", "user", "U1", "text", "Hello");
		api.add("messages", "_channel", "C1", "type", "message", "ts", "1700000400.000200", "user", "U2", "text", "Hi Ada");
		api.add("messages", "_channel", "C2", "type", "message", "ts", "1700000500.000300", "user", "U2", "text", "Elsewhere");

		host.pageSize = 2;
		print("Channels (two pages of two)", host.select("Channels", null));
		host.pageSize = 200;
		print("Messages WHERE ChannelId = 'C1'", host.select("Messages", SlackHost.eq("ChannelId", "C1")));
		print("Users WHERE Id = 'U2'", host.select("Users", SlackHost.eq("Id", "U2")));

		// INSERT a message, then UPDATE its text, then read the channel again
		DataRow posted = host.execute(new InsertStatement(SlackHost.table("Messages"),
			SlackHost.set("ChannelId", "C1", "Text", "Posted through the connector")), OperationType.INSERT);
		FromClause key = SlackHost.and(SlackHost.eq("ChannelId", "C1"), SlackHost.eq("Id", posted.getValue("ts")));
		host.execute(new UpdateStatement(SlackHost.table("Messages"), SlackHost.set("Text", "Posted, then edited"), key), OperationType.UPDATE);
		print("Messages WHERE ChannelId = 'C1' after the INSERT and UPDATE", host.select("Messages", SlackHost.eq("ChannelId", "C1")));

		// EXEC UploadFile, find the file in the Files table, then EXEC DownloadFile for it
		print("EXEC UploadFile", host.exec("UploadFile", "Content", new java.io.ByteArrayInputStream("Notes for the team".getBytes()),
			"FileName", "notes.txt", "Size", "18", "Title", "Notes", "ChannelId", "C1"));
		String fileId = host.select("Files", null).get(0).get("Id");
		print("EXEC DownloadFile FileId = '" + fileId + "'", host.exec("DownloadFile", "FileId", fileId));
		api.stop();
	}

	static void print(String title, Iterable<Map<String, String>> rows)
	{
		System.out.println(title);
		for (Map<String, String> row : rows)
		{
			StringBuilder line = new StringBuilder(" ");
			row.forEach((column, value) -> {
				if (value != null)
					line.append(' ').append(column).append('=').append(value);
			});
			System.out.println(line);
		}
	}
}
