package edu.jhu.bme.smile.commons.math;

/** Summary statistics of double arrays. */
public class StatisticsDouble {

	public static double mean(double[] values) {
		double sum = 0;
		for (double v : values)
			sum += v;
		return sum / values.length;
	}

	/** The sample standard deviation (divided by n - 1). */
	public static double std(double[] values) {
		double mean = mean(values), sum = 0;
		for (double v : values)
			sum += (v - mean) * (v - mean);
		return Math.sqrt(sum / (values.length - 1));
	}
}
