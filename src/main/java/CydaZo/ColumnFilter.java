package CydaZo;

import java.util.Arrays;

/**
 * A condition the query builder takes on for its request. Of the two sides it keeps the operator
 * and the value compared with; name and column are those of the column side.
 */
public class ColumnFilter extends TimeFilter {
    public ColumnFilter(String name, String value, ComparisonOperator operator, ColumnInfo column) {
        super(operator, value, Arrays.asList(value));
    }
}
