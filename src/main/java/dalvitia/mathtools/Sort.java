package dalvitia.mathtools;

/** Quelques tris sur les doubles. */
public abstract class Sort {

	/**
	 * Scans indices n-1 down to 0. n must be in [1, tab.length].
	 */
	public final static double getMax(int n, double[] tab) {
		n--;
		double max = tab[n];
		for (; n >= 0; n--) {
			if (tab[n] > max)
				max = tab[n];
		}
		return max;
	}

	/**
	 * Same range rule as getMax.
	 */
	public final static double getMin(int n, double[] tab) {
		n--;
		double min = tab[n];
		for (; n >= 0; n--) {
			if (tab[n] < min)
				min = tab[n];
		}
		return min;
	}

	/** sorts the first n values of an array of double. */
	public abstract void sort(int n, double[] tab);
}
