package CydaZo;

/**
 * How the metadata tables give identifiers (table and column names).
 */
public class FetchOptions
{
	public IdentifierCase caseMode = IdentifierCase.None;
	public boolean upperCase;

	public String apply(String name)
	{
		if (name == null)
			return null;
		if (upperCase || caseMode == IdentifierCase.Upper)
			return name.toUpperCase();
		return caseMode == IdentifierCase.Lower ? name.toLowerCase() : name;
	}
}
