package CydaZo;

/**
 * EndCall: ends a call, with its duration in seconds when given, with calls.end.
 */
public class EndCallOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String callId = ProcedureAction.required(context, "CallId");
		ProcedureAction.post(context, "calls.end?id=" + PropertyUtils.encode(callId) + ProcedureAction.param("duration", context.getString("Duration")));
		context.put("Success", "true");
		context.endRow();
	}
}
