package CydaZo;

/** How metadata identifiers are cased. */
public enum IdentifierCase
{
	None,
	Upper,
	Lower
}
