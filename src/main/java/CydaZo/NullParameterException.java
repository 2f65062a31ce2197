/*
 * An argument exception whose message names the parameter that was null.
 */
package CydaZo;

public class NullParameterException extends IllegalArgumentException
{
	public NullParameterException(String name)
	{
		super("Parameter " + name + " cannot be null.");
	}
}
