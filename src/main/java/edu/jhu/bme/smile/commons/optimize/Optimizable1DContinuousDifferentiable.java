package edu.jhu.bme.smile.commons.optimize;

/**
 * A function of one variable on the domain [getDomainMin(), getDomainMax()], with its first and
 * second derivatives.
 */
public interface Optimizable1DContinuousDifferentiable {

	public double getValue(double x);

	public double getDomainMin();

	public double getDomainMax();

	/** The precision to which the variable is wanted. */
	public double getDomainTolerance();

	public double getDerivative(double x);

	/** The derivative taken with the given step and stencil order. */
	public double getDerivative(double x, double delta, int order);

	public double get2ndDerivative(double x);

	/** The second derivative taken with the given step and stencil order. */
	public double get2ndDerivative(double x, double delta, int order);
}
