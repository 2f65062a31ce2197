package CydaZo;

/**
 * JoinChannel: joins a channel with conversations.join.
 */
public class JoinChannelOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		DataRow response = ProcedureAction.post(context, "conversations.join?channel=" + PropertyUtils.encode(channelId));
		context.put("Success", "true");
		context.put("AlreadyInChannel", PropertyUtils.firstNonEmpty(response.getValue("already_in_channel"), "false"));
		context.endRow();
	}
}
