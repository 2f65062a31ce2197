package CydaZo;

/** A command whose result is traced. */
public class QueryCommand
{
}
