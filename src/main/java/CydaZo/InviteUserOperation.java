package CydaZo;

/**
 * InviteUser: adds users (comma-separated ids) to a channel with conversations.invite.
 */
public class InviteUserOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String channelId = ProcedureAction.required(context, "ChannelId");
		String users = ProcedureAction.required(context, "Users");
		ProcedureAction.post(context, "conversations.invite?channel=" + PropertyUtils.encode(channelId) + ProcedureAction.param("users", users));
		context.put("Success", "true");
		context.endRow();
	}
}
