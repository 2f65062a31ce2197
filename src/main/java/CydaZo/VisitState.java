package CydaZo;

import java.util.Set;
import java.util.TreeSet;

/**
 * What a walk carries from node to node: the reserved table names that have no column metadata.
 */
public class VisitState
{
	final Set<String> reservedNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
}
