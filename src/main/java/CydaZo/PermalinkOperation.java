package CydaZo;

/**
 * GetPermaLink: the permanent link of a message with chat.getPermalink.
 */
public class PermalinkOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		String messageTs = ProcedureAction.required(context, "MessageTs");
		DataRow response = ProcedureAction.post(context, "chat.getPermalink?channel=" + PropertyUtils.encode(channelId) + ProcedureAction.param("message_ts", messageTs));
		context.put("Success", "true");
		context.put("Permalink", response.getValue("permalink"));
		context.endRow();
	}
}
