package CydaZo;

/**
 * Interim placeholder so that ApiOperationDispatcher builds; the OAuth part replaces it.
 */
public class RefreshOAuthTokenOperation implements Action
{
	@Override
	public void execute(ActionContext context)
	{
	}
}
