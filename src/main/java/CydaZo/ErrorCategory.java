package CydaZo;

/**
 * Where an error comes from.
 */
public enum ErrorCategory
{
	DATA_SOURCE, HTTP, OAUTH, SQL
}
