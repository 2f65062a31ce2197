package CydaZo;

/**
 * SendEphemeralMessage: a message only User sees in a channel, with chat.postEphemeral.
 */
public class EphemeralMessageOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		String user = ProcedureAction.required(context, "User");
		String text = ProcedureAction.required(context, "Text");
		DataRow response = ProcedureAction.post(context, "chat.postEphemeral?channel=" + PropertyUtils.encode(channelId)
				+ ProcedureAction.param("user", user) + ProcedureAction.param("text", text)
				+ ProcedureAction.param("thread_ts", context.getString("ThreadTs")));
		context.put("Success", "true");
		context.put("MessageTs", response.getValue("message_ts"));
		context.endRow();
	}
}
