package edu.jhu.bme.smile.commons.optimize;

import Jama.CholeskyDecomposition;
import Jama.Matrix;

/**
 * Levenberg-Marquardt search for an extremum of an N-D function on its box, using its gradient and
 * Hessian. A variable on a bound whose gradient points out of the box is held there; the others take
 * the step that solves (H + gamma*D) d = -g, with H made symmetric and D its diagonal in absolute
 * value (1 where 0), clipped to the box. A step is taken, and gamma shrinks tenfold, when that matrix
 * is positive definite, the step descends along the gradient, lowers the value and reaches a point
 * whose value, gradient and Hessian are finite; otherwise gamma grows tenfold. It stops when a taken
 * step moves no variable by more than the domain tolerance, when every variable is held, or when
 * gamma passes its largest value. The search starts at the centre of the box or, where that point or
 * its value is not finite, at the box point nearest the origin.
 */
public class LevenbergMarquardt {

	private static final int MAX_ITERATIONS = 1000;

	private double gammaInitial = 0.001, gammaMax = 1e7;
	private OptimizableNDContinuousDifferentiable function;
	private double[] extrema;
	private int iterations;

	/** Sets the starting damping and the largest damping before the search gives up. */
	public void setGamma(double initial, double largest) {
		gammaInitial = initial;
		gammaMax = largest;
	}

	/** Takes the function and puts the estimate at the start described above. */
	public void initialize(OptimizableNDContinuousDifferentiable function) {
		this.function = function;
		double[] min = function.getDomainMin(), max = function.getDomainMax();
		int n = function.getNumberOfDimensions();
		double[] centre = new double[n], nearest = new double[n];
		for (int i = 0; i < n; i++) {
			centre[i] = min[i] / 2 + max[i] / 2;
			nearest[i] = Math.min(max[i], Math.max(min[i], 0));
		}
		extrema = finite(centre) && finite(function.getValue(centre)) ? centre : nearest;
		iterations = 0;
	}

	/** Searches for the minimum (minimize true) or the maximum, from the current estimate. */
	public void optimize(boolean minimize) {
		double sign = minimize ? 1 : -1;
		int n = extrema.length;
		double[] min = function.getDomainMin(), max = function.getDomainMax();
		double tol = function.getDomainTolerance();
		double gamma = gammaInitial;
		double value = sign * function.getValue(extrema);
		double[] g = function.getDerivative(extrema);
		double[][] h = function.get2ndDerivative(extrema);
		iterations = 0;
		while (iterations < MAX_ITERATIONS && gamma <= gammaMax) {
			iterations++;
			int[] free = new int[n];
			int m = 0;
			for (int i = 0; i < n; i++)
				if (!(extrema[i] <= min[i] && sign * g[i] > 0 || extrema[i] >= max[i] && sign * g[i] < 0))
					free[m++] = i;
			if (m == 0)
				break;
			Matrix a = new Matrix(m, m);
			Matrix b = new Matrix(m, 1);
			for (int p = 0; p < m; p++) {
				int i = free[p];
				for (int q = 0; q < m; q++)
					a.set(p, q, sign * (h[i][free[q]] + h[free[q]][i]) / 2);
				double d = Math.abs(h[i][i]);
				a.set(p, p, sign * h[i][i] + gamma * (d > 0 ? d : 1));
				b.set(p, 0, -sign * g[i]);
			}
			CholeskyDecomposition c = a.chol();
			if (!c.isSPD()) {
				gamma *= 10;
				continue;
			}
			Matrix step = c.solve(b);
			double[] next = extrema.clone();
			double largestMove = 0, slope = 0;
			for (int p = 0; p < m; p++) {
				int i = free[p];
				next[i] = Math.min(max[i], Math.max(min[i], extrema[i] + step.get(p, 0)));
				largestMove = Math.max(largestMove, Math.abs(next[i] - extrema[i]));
				slope += sign * g[i] * (next[i] - extrema[i]);
			}
			double nextValue = sign * function.getValue(next);
			double[] nextG = slope < 0 && nextValue < value ? function.getDerivative(next) : null;
			double[][] nextH = nextG != null ? function.get2ndDerivative(next) : null;
			if (nextG != null && finite(nextValue) && finite(nextG) && finite(nextH)) {
				extrema = next;
				value = nextValue;
				if (largestMove <= tol)
					break;
				gamma /= 10;
				g = nextG;
				h = nextH;
			} else {
				gamma *= 10;
			}
		}
	}

	private static boolean finite(double... v) {
		for (double x : v)
			if (!Double.isFinite(x))
				return false;
		return true;
	}

	private static boolean finite(double[][] v) {
		for (double[] row : v)
			if (!finite(row))
				return false;
		return true;
	}

	public int getIterations() {
		return iterations;
	}

	public double[] getExtrema() {
		return extrema;
	}
}
