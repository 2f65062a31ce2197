package CydaZo;

/**
 * A fixed set of rows, e.g. the column descriptions of a table.
 */
public class RowSet
{
	private final MetadataRow[] rows;

	public RowSet(MetadataRow[] rows)
	{
		this.rows = rows;
	}

	public MetadataRow[] getRows()
	{
		return rows;
	}
}
