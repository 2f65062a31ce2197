package CydaZo;

public class LengthFunction extends ScalarFunction {

	public LengthFunction() {
		// Registered as LEN with one required argument.
		super("LEN", 4, 1, 1);
	}

	@Override
	public Object evaluate(ExecutionContext context, Object[] args)	throws Exception {
		checkArguments(args);
		
		if (isNull(args[0]))
			return null;
		
		String n = ValueConverter.asString(args[0], (String) null);
		// A blank string has length 0; only a null argument gives null.
		if (PropertyUtils.isBlank(n))
			return 0;
		return n.length();
	}

}
