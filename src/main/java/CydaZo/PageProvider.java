package CydaZo;

/**
 * Keeps where the next page starts: a cursor, or the number of the last page read.
 */
public interface PageProvider
{
	void next(String cursor);
}
