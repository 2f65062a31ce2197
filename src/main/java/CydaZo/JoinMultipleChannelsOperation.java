package CydaZo;

/**
 * JoinMultipleChannels: joins each channel of ChannelIds (comma-separated) with
 * conversations.join, one output row a channel.
 */
public class JoinMultipleChannelsOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelIds = ProcedureAction.required(context, "ChannelIds");
		for (String channelId : PropertyUtils.trimAll(PropertyUtils.split(channelIds, ",")))
		{
			ProcedureAction.post(context, "conversations.join?channel=" + PropertyUtils.encode(channelId));
			context.put("ChannelId", channelId);
			context.put("Success", "true");
			context.endRow();
		}
	}
}
