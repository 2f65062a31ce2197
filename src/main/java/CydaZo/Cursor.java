package CydaZo;

/**
 * A prepared statement over a planned query.
 */
public interface Cursor
{
}
