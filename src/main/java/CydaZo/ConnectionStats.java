package CydaZo;

/**
 * What a connection records of its queries: the row count of the last one on the table list.
 */
public class ConnectionStats
{
	private int rowCount;

	public int getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}
}
