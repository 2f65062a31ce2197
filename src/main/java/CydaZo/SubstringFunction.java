/*
 * Evaluates SQL SUBSTRING with a 1-based start and an optional length. A start below 1 counts from
 * the first character. A start past the end returns "". The length is capped at what remains.
 */
package CydaZo;

import java.sql.Types;

public class SubstringFunction extends ScalarFunction {

    public SubstringFunction() {
        super("SUBSTRING", Types.VARCHAR, 2, 3);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] params) throws Exception {
        if(!checkArguments(params, true)) {
            return null;
        }
        String stringValue = ValueConverter.asString(params[0], null);
        int start = 0;
        int startValue = ValueConverter.asInt(params[1], 0) - 1;
        if (startValue >= 0) {
            start = startValue;
        }
        if (start >= stringValue.length()) {
            return "";
        }

        int length = stringValue.length() - start;
        if (params.length > 2) {
            length = ValueConverter.asInt(params[2], 0);
        }
        if (length < 0) {
            throw ErrorFactory.create("Function", ErrorFactory.message("You must specify a positive number for the length."), new Object[0]);
        }

        // For ('hello', 2, 3), start is 1 and the length is min(4, 3), which gives "ell".
        return stringValue.substring(start, start + Math.min(stringValue.length() - start, length));
    }
}
