/*
 * Opens a conversation by sending a POST to the conversations.open endpoint with a channel id, a
 * user list or both, taken from the action parameters. It then reports one row with Success set to
 * true.
 */
package CydaZo;

public class ConversationOpener implements Action
{
	ActionContext context = null;

	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		this.context = context;
		String channelId = context.getParams().getValue("channelid");
		String users = context.getParams().getValue("users");
		if (PropertyUtils.isEmpty(users) && PropertyUtils.isEmpty(channelId) == true)
		{
			throw ErrorFactory.create(393219, ErrorCategory.SQL,
					"At least one of ChannelId or Users is required");
		}
		else
		{
			String url = "https://slack.com/api/conversations.open?";

			if (PropertyUtils.isEmpty(channelId) == false)
			{
				url += ("channel=" + context.getParams().getValue("channelid"));
			}
			if (PropertyUtils.isEmpty(users) == false)
			{
				// The "&" is added only when a channel was appended; for example, channelid C1 and
				// users U1,U2 give channel=C1&users=U1,U2.
				url += ((PropertyUtils.isEmpty(channelId) == false ? "&" : "") + "users=" + context.getParams().getValue("users"));
			}

			// INVOKE REQUEST
			HttpPagedRequest request = new HttpPagedRequest();
			request.executeWithProperties(url, "post", "/json", context.getParams());

			// REPORT SUCCESS
			context.put("Success", "true");
			context.endRow();
		}

	}

	@Override
	public String getDescription()
	{
		return "";
	}
}
