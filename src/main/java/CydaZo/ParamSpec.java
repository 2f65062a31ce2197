package CydaZo;

/**
 * A range of sizes in bits a cipher takes: min to max in steps of step (0 when min is the only one).
 */
class ParamSpec
{
	private final int min;
	private final int max;
	private final int step;

	ParamSpec(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}

	boolean allows(int size)
	{
		if (size < min || size > max)
			return false;
		return step == 0 ? size == min : (size - min) % step == 0;
	}
}
