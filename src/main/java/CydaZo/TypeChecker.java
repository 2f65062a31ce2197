package CydaZo;

public class TypeChecker
{
	/** A quantified comparison compares with one value a row: its subquery must give one column. */
	public void check(TableDef table) throws ProcessingException
	{
		if (table.getColumns().size() != 1)
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The subquery of '{0}' must give exactly one column.", table);
	}
}
