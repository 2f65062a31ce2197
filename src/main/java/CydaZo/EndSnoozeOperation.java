package CydaZo;

/**
 * EndSnooze: ends the user's snooze with dnd.endSnooze.
 */
public class EndSnoozeOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		DataRow response = ProcedureAction.post(context, "dnd.endSnooze");
		context.put("Success", "true");
		context.put("DndEnabled", response.getValue("dnd_enabled"));
		context.put("SnoozeEnabled", response.getValue("snooze_enabled"));
		context.endRow();
	}
}
