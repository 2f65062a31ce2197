package CydaZo;

/** The progress of the work an ended trace event did. */
public class ExecutionInfo
{
}
