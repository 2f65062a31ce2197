package CydaZo;

/**
 * EnableDisableUserGroup: Action Enable calls usergroups.enable, Disable usergroups.disable.
 */
public class UserGroupToggleOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String userGroupId = ProcedureAction.required(context, "UserGroupId");
		String action = ProcedureAction.required(context, "Action");
		if (!PropertyUtils.equalsIgnoreCase(action, "Enable") && !PropertyUtils.equalsIgnoreCase(action, "Disable"))
		{
			throw ErrorFactory.create(393219, ErrorCategory.SQL,
					"'{0}' is an invalid value for Action. Accepted values are: Enable, Disable.", action);
		}
		ProcedureAction.post(context, "usergroups." + action.toLowerCase() + "?usergroup=" + PropertyUtils.encode(userGroupId));
		context.put("Success", "true");
		context.endRow();
	}
}
