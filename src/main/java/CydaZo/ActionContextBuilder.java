package CydaZo;

/**
 * Builds an empty ActionContext.
 */
public class ActionContextBuilder
{
	public ActionContext build()
	{
		return new ActionContext();
	}
}
