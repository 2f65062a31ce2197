package CydaZo;

/** The result of a traced command. */
public class CommandResult
{
}
