package edu.jhu.bme.smile.commons.optimize;

import Jama.Matrix;

/**
 * Levenberg-Marquardt search for an extremum of an N-D function, using its gradient and Hessian.
 * Each step solves (H + gamma*diag|H|) d = -g; a step that improves the value is taken and gamma
 * shrinks tenfold, otherwise gamma grows tenfold. It stops when a step moves no variable by more
 * than the domain tolerance, or when gamma passes its largest value. The search starts at the
 * centre of the domain and every estimate is kept inside the domain.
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

	/** Takes the function and puts the estimate at the centre of its domain. */
	public void initialize(OptimizableNDContinuousDifferentiable function) {
		this.function = function;
		double[] min = function.getDomainMin(), max = function.getDomainMax();
		extrema = new double[function.getNumberOfDimensions()];
		for (int i = 0; i < extrema.length; i++)
			extrema[i] = min[i] + (max[i] - min[i]) / 2;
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
			Matrix a = new Matrix(n, n);
			Matrix b = new Matrix(n, 1);
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++)
					a.set(i, j, sign * h[i][j]);
				double d = Math.abs(h[i][i]);
				a.set(i, i, sign * h[i][i] + gamma * (d > 0 ? d : 1));
				b.set(i, 0, -sign * g[i]);
			}
			double[] next = new double[n];
			double largestMove = 0;
			try {
				Matrix step = a.solve(b);
				for (int i = 0; i < n; i++) {
					next[i] = Math.min(max[i], Math.max(min[i], extrema[i] + step.get(i, 0)));
					largestMove = Math.max(largestMove, Math.abs(next[i] - extrema[i]));
				}
			} catch (RuntimeException singular) {
				gamma *= 10;
				continue;
			}
			double nextValue = sign * function.getValue(next);
			if (nextValue < value) {
				extrema = next;
				value = nextValue;
				if (largestMove <= tol)
					break;
				gamma /= 10;
				g = function.getDerivative(extrema);
				h = function.get2ndDerivative(extrema);
			} else {
				gamma *= 10;
			}
		}
	}

	public int getIterations() {
		return iterations;
	}

	public double[] getExtrema() {
		return extrema;
	}
}
