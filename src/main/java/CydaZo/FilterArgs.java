package CydaZo;

import java.util.List;

/**
 * One side of a comparison, resolved: the column it names, or the value (the values of an IN list)
 * it gives.
 */
public class FilterArgs {
    public ColumnInfo column;
    public String value;
    public List<String> values;
}
