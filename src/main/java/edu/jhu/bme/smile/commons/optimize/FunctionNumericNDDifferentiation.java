package edu.jhu.bme.smile.commons.optimize;

/**
 * Finite-difference gradient and Hessian of a function's values, one dimension at a time with the
 * stencils of FunctionNumeric1DDifferentiation; a mixed entry differentiates the first derivative
 * in one dimension along the other.
 */
public class FunctionNumericNDDifferentiation {

	private final OptimizableNDContinuousDifferentiable function;
	private final double delta;
	private final int order;

	public FunctionNumericNDDifferentiation(OptimizableNDContinuousDifferentiable function) {
		this(function, FunctionNumeric1DDifferentiation.DEFAULT_DELTA, FunctionNumeric1DDifferentiation.DEFAULT_ORDER);
	}

	public FunctionNumericNDDifferentiation(OptimizableNDContinuousDifferentiable function, double delta, int order) {
		this.function = function;
		this.delta = delta;
		this.order = order;
	}

	/** The function's values along dimension dim through x. */
	private FunctionNumeric1DDifferentiation along(double[] x, int dim) {
		return new FunctionNumeric1DDifferentiation(s -> function.getValue(moved(x, dim, s)), delta, order);
	}

	private static double[] moved(double[] x, int dim, double s) {
		double[] y = x.clone();
		y[dim] = s;
		return y;
	}

	public double[] getDerivative(double[] x) {
		double[] g = new double[function.getNumberOfDimensions()];
		for (int i = 0; i < g.length; i++)
			g[i] = along(x, i).getDerivative(x[i]);
		return g;
	}

	public double get2ndDerivative(double[] x, int rowDim, int colDim) {
		if (rowDim == colDim)
			return along(x, rowDim).get2ndDerivative(x[rowDim]);
		return new FunctionNumeric1DDifferentiation(s -> along(moved(x, rowDim, s), colDim).getDerivative(x[colDim]),
				delta, order).getDerivative(x[rowDim]);
	}

	public double[][] get2ndDerivative(double[] x) {
		int n = function.getNumberOfDimensions();
		double[][] h = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = i; j < n; j++)
				h[i][j] = h[j][i] = get2ndDerivative(x, i, j);
		return h;
	}
}
