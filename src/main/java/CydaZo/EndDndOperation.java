package CydaZo;

/**
 * EndDnd: ends the user's Do Not Disturb session with dnd.endDnd.
 */
public class EndDndOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		ProcedureAction.post(context, "dnd.endDnd");
		context.put("Success", "true");
		context.endRow();
	}
}
