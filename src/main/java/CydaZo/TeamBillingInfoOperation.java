package CydaZo;

/**
 * GetTeamBillingInfo: the team's billing plan with team.billing.info.
 */
public class TeamBillingInfoOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		DataRow response = ProcedureAction.post(context, "team.billing.info");
		context.put("Success", "true");
		context.put("Plan", response.getValue("plan"));
		context.endRow();
	}
}
