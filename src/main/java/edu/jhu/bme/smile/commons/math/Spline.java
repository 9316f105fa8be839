package edu.jhu.bme.smile.commons.math;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Natural cubic spline through the points (x[i], y[i]), taken in increasing x. Outside the points
 * it follows the end pieces.
 */
public class Spline {

	private final double[] x, y, m; // m: second derivatives at the points

	public Spline(double[] xs, double[] ys) {
		int n = xs.length;
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		Arrays.sort(order, Comparator.comparingDouble(i -> xs[i]));
		x = new double[n];
		y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xs[order[i]];
			y[i] = ys[order[i]];
		}
		m = new double[n];
		// Tridiagonal system for the inner second derivatives (natural ends: m = 0), Thomas algorithm.
		double[] c = new double[n], r = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double h0 = x[i] - x[i - 1], h1 = x[i + 1] - x[i];
			double diag = 2 * (h0 + h1) - h0 * c[i - 1];
			c[i] = h1 / diag;
			r[i] = (6 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0) - h0 * r[i - 1]) / diag;
		}
		for (int i = n - 2; i > 0; i--)
			m[i] = r[i] - c[i] * m[i + 1];
	}

	public double spline_value(double t) {
		int n = x.length;
		if (n == 1)
			return y[0];
		int i = 0;
		while (i < n - 2 && t > x[i + 1])
			i++;
		double h = x[i + 1] - x[i], a = (x[i + 1] - t) / h, b = (t - x[i]) / h;
		return a * y[i] + b * y[i + 1] + ((a * a * a - a) * m[i] + (b * b * b - b) * m[i + 1]) * h * h / 6;
	}
}
