/*
 * Implements LEN: null yields null, text that PropertyUtils.isBlank reports blank yields 0,
 * otherwise the string's character count.
 */
package CydaZo;

import java.sql.Types;

public class LengthFunction extends ScalarFunction {

	public LengthFunction() {
		super("LEN", Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(ExecutionContext context, Object[] args)	throws Exception {
		checkArguments(args);
		
		if (isNull(args[0]))
			return null;
		
		String text = ValueConverter.asString(args[0], null);
		if (PropertyUtils.isBlank(text))
			return 0;
		return text.length();
	}

}
