/*
 * Estimates first and second derivatives of a function from its values at points spaced delta
 * apart around x. Each call evaluates the function again: twice for a first derivative of order
 * below 4 and four times from order 4 up, and three times for a second derivative of order below 4
 * and five times from order 4 up. Order 3 uses the central three-point formulas.
 */
package edu.jhu.bme.smile.commons.optimize;

import java.util.function.DoubleUnaryOperator;

/**
 * Finite-difference derivatives of a function's values. The stencil order picks the formula:
 * 1 is the one-sided forward difference, 2 the central three-point one, 4 (or more) the central
 * five-point one.
 */
public class FunctionNumeric1DDifferentiation {

	public static final double DEFAULT_DELTA = 1e-4;
	public static final int DEFAULT_ORDER = 2;

	private final DoubleUnaryOperator f;
	private final double delta;
	private final int order;

	public FunctionNumeric1DDifferentiation(Optimizable1DContinuousDifferentiable function) {
		this(function, DEFAULT_DELTA, DEFAULT_ORDER);
	}

	public FunctionNumeric1DDifferentiation(Optimizable1DContinuousDifferentiable function, double delta, int order) {
		this(function::getValue, delta, order);
	}

	/**
	 * Takes any value function, so FunctionNumericNDDifferentiation can differentiate along one
	 * dimension.
	 */
	FunctionNumeric1DDifferentiation(DoubleUnaryOperator f, double delta, int order) {
		this.f = f;
		this.delta = delta;
		this.order = order;
	}

	public double getDerivative(double x) {
		double h = delta;
		if (order <= 1)
			return (f.applyAsDouble(x + h) - f.applyAsDouble(x)) / h;
		if (order < 4)
			return (f.applyAsDouble(x + h) - f.applyAsDouble(x - h)) / (2 * h);
		return (-f.applyAsDouble(x + 2 * h) + 8 * f.applyAsDouble(x + h) - 8 * f.applyAsDouble(x - h)
				+ f.applyAsDouble(x - 2 * h)) / (12 * h);
	}

	public double get2ndDerivative(double x) {
		double h = delta;
		if (order <= 1)
			return (f.applyAsDouble(x + 2 * h) - 2 * f.applyAsDouble(x + h) + f.applyAsDouble(x)) / (h * h);
		if (order < 4)
			return (f.applyAsDouble(x + h) - 2 * f.applyAsDouble(x) + f.applyAsDouble(x - h)) / (h * h);
		return (-f.applyAsDouble(x + 2 * h) + 16 * f.applyAsDouble(x + h) - 30 * f.applyAsDouble(x)
				+ 16 * f.applyAsDouble(x - h) - f.applyAsDouble(x - 2 * h)) / (12 * h * h);
	}
}
