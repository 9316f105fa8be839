package edu.jhu.bme.smile.commons.optimize;

/**
 * A function of getNumberOfDimensions() variables on the box between getDomainMin() and
 * getDomainMax(), with its gradient and Hessian.
 */
public interface OptimizableNDContinuousDifferentiable {

	public double getValue(double[] x);

	public int getNumberOfDimensions();

	public double[] getDomainMin();

	public double[] getDomainMax();

	/** The precision to which each variable is wanted. */
	public double getDomainTolerance();

	/** The gradient at x. */
	public double[] getDerivative(double[] x);

	/** The gradient taken with the given step and stencil order. */
	public double[] getDerivative(double[] x, double delta, int order);

	/** The Hessian at x. */
	public double[][] get2ndDerivative(double[] x);

	/** The Hessian taken with the given step and stencil order. */
	public double[][] get2ndDerivative(double[] x, double delta, int order);

	/** One entry of the Hessian: the second derivative in dimensions rowDim and colDim. */
	public double get2ndDerivative(double[] x, int rowDim, int colDim);
}
