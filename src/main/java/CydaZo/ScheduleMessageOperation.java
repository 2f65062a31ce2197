package CydaZo;

/**
 * SendScheduleMessage: schedules a message for PostAt (epoch seconds) with chat.scheduleMessage.
 */
public class ScheduleMessageOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		String postAt = ProcedureAction.required(context, "PostAt");
		String text = ProcedureAction.required(context, "Text");
		DataRow response = ProcedureAction.post(context, "chat.scheduleMessage?channel=" + PropertyUtils.encode(channelId)
				+ ProcedureAction.param("post_at", postAt) + ProcedureAction.param("text", text)
				+ ProcedureAction.param("thread_ts", context.getString("ThreadTs")));
		context.put("Success", "true");
		context.put("ScheduledMessageId", response.getValue("scheduled_message_id"));
		context.put("PostAt", response.getValue("post_at"));
		context.put("ChannelId", response.getValue("channel"));
		context.endRow();
	}
}
