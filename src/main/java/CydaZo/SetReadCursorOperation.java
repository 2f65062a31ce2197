package CydaZo;

/**
 * SetReadCursor: moves a channel's read cursor to a message with conversations.mark.
 */
public class SetReadCursorOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		String ts = ProcedureAction.required(context, "Ts");
		ProcedureAction.post(context, "conversations.mark?channel=" + PropertyUtils.encode(channelId) + ProcedureAction.param("ts", ts));
		context.put("Success", "true");
		context.endRow();
	}
}
