package CydaZo;

import java.util.ArrayList;

/**
 * A sign-in an action runs: running it runs authorize.
 */
public interface OAuthProvider extends Action
{
	String getKey();

	void authorize(ActionContext context) throws ProcessingException;

	void onResponse(ArrayList<DataRow> extra) throws ProcessingException;

	void onCancel(ActionContext context) throws ProcessingException;

	@Override
	default void execute(ActionContext context) throws ProcessingException
	{
		authorize(context);
	}
}
