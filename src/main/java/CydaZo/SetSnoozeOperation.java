package CydaZo;

/**
 * SetSnooze: snoozes the user's notifications for NumMinutes with dnd.setSnooze.
 */
public class SetSnoozeOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String minutes = ProcedureAction.required(context, "NumMinutes");
		DataRow response = ProcedureAction.post(context, "dnd.setSnooze?num_minutes=" + PropertyUtils.encode(minutes));
		context.put("Success", "true");
		context.put("SnoozeEnabled", response.getValue("snooze_enabled"));
		context.put("SnoozeEndTime", response.getValue("snooze_endtime"));
		context.put("SnoozeRemaining", response.getValue("snooze_remaining"));
		context.endRow();
	}
}
