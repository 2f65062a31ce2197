package CydaZo;

/**
 * Takes each row a response yields.
 */
public interface RowProcessor
{
	void processRow(DataRow row) throws ProcessingException;
}
