package CydaZo;

public class ConversationOpener implements Action
{
	ActionContext context = null;

	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		this.context = context;
		String channelId = context.getParams().get("channelid");
		String users = context.getParams().get("users");
		// At least one of the two is required. With both, the URL is "channel=…&users=…".
		if (PropertyUtils.isEmpty(users) && PropertyUtils.isEmpty(channelId) == true)
		{
			throw ErrorFactory.create(393219, SqlType.SQL,
					"At least one of ChannelId or Users is required");
		}
		else
		{
			String url = "https://slack.com/api/conversations.open?";

			if (PropertyUtils.isEmpty(channelId) == false)
			{
				url += ("channel=" + context.getParams().get("channelid"));
			}
			if (PropertyUtils.isEmpty(users) == false)
			{
				url += ((PropertyUtils.isEmpty(channelId) == false ? "&" : "") + "users=" + context.getParams().get("users"));
			}

			// INVOKE REQUEST
			HttpPagedRequest action = new HttpPagedRequest();
			// The success flag is set only after the request returns, and failures propagate
			// before endRow.
			action.executeWithProperties(url, "post", "/json", context.getRow());

			// REPORT SUCCESS
			context.setProperty("Success", "true");
			context.endRow();
		}

	}

	@Override
	public String getDescription()
	{
		return "";
	}
}
