package CydaZo;

/**
 * ShareMeMessage: posts a /me message to a channel with chat.meMessage.
 */
public class ShareMeMessageOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		String text = ProcedureAction.required(context, "Text");
		DataRow response = ProcedureAction.post(context, "chat.meMessage?channel=" + PropertyUtils.encode(channelId) + ProcedureAction.param("text", text));
		context.put("Success", "true");
		context.put("ChannelId", response.getValue("channel"));
		context.put("Ts", response.getValue("ts"));
		context.endRow();
	}
}
