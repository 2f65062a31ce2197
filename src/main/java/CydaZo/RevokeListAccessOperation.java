package CydaZo;

/**
 * RevokeListAccess: takes channels' or users' access to a list away with slackLists.access.delete.
 */
public class RevokeListAccessOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String listId = ProcedureAction.required(context, "ListId");
		ProcedureAction.post(context, "slackLists.access.delete?list_id=" + PropertyUtils.encode(listId)
				+ ProcedureAction.param("channel_ids", context.getString("ChannelIds")) + ProcedureAction.param("user_ids", context.getString("UserIds")));
		context.put("Success", "true");
		context.endRow();
	}
}
