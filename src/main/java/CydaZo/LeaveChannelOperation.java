package CydaZo;

/**
 * LeaveChannel: leaves a channel with conversations.leave.
 */
public class LeaveChannelOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		DataRow response = ProcedureAction.post(context, "conversations.leave?channel=" + PropertyUtils.encode(channelId));
		context.put("Success", "true");
		context.put("NotInChannel", PropertyUtils.firstNonEmpty(response.getValue("not_in_channel"), "false"));
		context.endRow();
	}
}
