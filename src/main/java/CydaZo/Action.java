package CydaZo;

/**
 * One step the host runs with a context: a table read, a request, a stored procedure.
 */
public interface Action
{
	void execute(ActionContext context) throws ProcessingException;

	default String getName()
	{
		return "";
	}

	default String getDescription()
	{
		return "";
	}
}
