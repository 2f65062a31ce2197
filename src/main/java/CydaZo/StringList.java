package CydaZo;

import java.util.ArrayList;

/**
 * A list of texts that methods fill in for their caller.
 */
public class StringList extends ArrayList<String>
{
}
