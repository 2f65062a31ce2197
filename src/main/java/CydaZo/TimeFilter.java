package CydaZo;

import java.util.List;

/**
 * A condition on one column: operator and value (the values, for IN).
 */
public class TimeFilter {
   private final ComparisonOperator operator;
   private final String value;
   private final List<String> values;

   public TimeFilter(ComparisonOperator operator, String value, List<String> values) {
      this.operator = operator;
      this.value = value;
      this.values = values;
   }

   public ComparisonOperator getOperator() {
      return operator;
   }

   public String getValue() {
      return value;
   }

   public List<String> getValues() {
      return values;
   }
}
