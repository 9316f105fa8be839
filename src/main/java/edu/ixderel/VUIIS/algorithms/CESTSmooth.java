package edu.ixderel.VUIIS.algorithms;

import edu.jhu.bme.smile.commons.math.Spline;

/**
 * Smoothing of a CEST spectrum by halves. The left half runs from the first offset of the list to
 * its middle one (index (t-1)/2), the right half from the middle one (index t/2) to the last, so
 * a list -2 -1 0 1 2 has halves -2..0 and 0..2 and the zero offset belongs to both.
 */
public class CESTSmooth {

	/** n evenly spaced points from the first offset to the middle one. */
	public double[] getxinterp_left(Spline sp, int n, double[] freqlist) {
		return grid(freqlist[0], freqlist[(freqlist.length - 1) / 2], n);
	}

	/** n evenly spaced points from the middle offset to the last one. */
	public double[] getxinterp_right(Spline sp, int n, double[] freqlist) {
		return grid(freqlist[freqlist.length / 2], freqlist[freqlist.length - 1], n);
	}

	/** The spline's values on the left grid. */
	public double[] getyinterp_left(Spline sp, int n, double[] freqlist) {
		return values(sp, getxinterp_left(sp, n, freqlist));
	}

	/** The spline's values on the right grid. */
	public double[] getyinterp_right(Spline sp, int n, double[] freqlist) {
		return values(sp, getxinterp_right(sp, n, freqlist));
	}

	/**
	 * Moving average over an odd window, centred on each point; near the ends the window narrows
	 * so that it stays centred (the end points keep their value).
	 */
	public double[] getsmooth(double[] y, int window) {
		double[] s = new double[y.length];
		for (int i = 0; i < y.length; i++) {
			int half = Math.min(window / 2, Math.min(i, y.length - 1 - i));
			double sum = 0;
			for (int j = i - half; j <= i + half; j++)
				sum += y[j];
			s[i] = sum / (2 * half + 1);
		}
		return s;
	}

	private static double[] grid(double from, double to, int n) {
		double[] g = new double[n];
		for (int i = 0; i < n; i++)
			g[i] = n == 1 ? from : from + (to - from) * i / (n - 1);
		return g;
	}

	private static double[] values(Spline sp, double[] xs) {
		double[] v = new double[xs.length];
		for (int i = 0; i < xs.length; i++)
			v[i] = sp.spline_value(xs[i]);
		return v;
	}
}
