package CydaZo;

/**
 * CloseChannel: closes a direct message or conversation with conversations.close.
 */
public class CloseChannelOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		DataRow response = ProcedureAction.post(context, "conversations.close?channel=" + PropertyUtils.encode(channelId));
		context.put("Success", "true");
		context.put("AlreadyClosed", PropertyUtils.firstNonEmpty(response.getValue("already_closed"), "false"));
		context.endRow();
	}
}
