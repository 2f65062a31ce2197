package CydaZo;

/**
 * SetListAccess: gives channels or users (comma-separated ids) an access level to a list with
 * slackLists.access.set.
 */
public class SetListAccessOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String listId = ProcedureAction.required(context, "ListId");
		String accessLevel = ProcedureAction.required(context, "AccessLevel");
		ProcedureAction.post(context, "slackLists.access.set?list_id=" + PropertyUtils.encode(listId) + ProcedureAction.param("access_level", accessLevel)
				+ ProcedureAction.param("channel_ids", context.getString("ChannelIds")) + ProcedureAction.param("user_ids", context.getString("UserIds")));
		context.put("Success", "true");
		context.endRow();
	}
}
