package CydaZo;

/**
 * Sets up a request's body and content type in place of the default form or JSON setup.
 */
public interface RequestCustomizer
{
	void customize(HttpRequest request) throws ProcessingException;
}
