package CydaZo;

/**
 * Interim placeholder standing in for the excluded SlackOAuthHandler.java so that
 * ApiOperationDispatcher builds; the OAuth part deletes this file when it joins the real one.
 */
class SlackOAuthHandler implements Action
{
	@Override
	public void execute(ActionContext context)
	{
	}
}
