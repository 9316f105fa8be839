/*
 * Defines the one-dimensional test objective 10 - 10e^(1-x) + 5e^(-2(x-1)) over a bounded
 * interval, which is [0, 5] by default. Callers read the bounds and tolerance from the getters and
 * evaluate the function with getValue. Each derivative overload builds a new
 * FunctionNumeric1DDifferentiation over this object and returns its result, so no derivative is
 * written in closed form.
 */
package edu.jhu.bme.smile.commons.optimize.test;

import edu.jhu.bme.smile.commons.optimize.FunctionNumeric1DDifferentiation;
import edu.jhu.bme.smile.commons.optimize.Optimizable1DContinuousDifferentiable;

/* Function to optimize. */
public class FunctionExponential implements Optimizable1DContinuousDifferentiable {

	/**
	 * delta is the fixed tolerance that getDomainTolerance reports. The delta parameter of the
	 * derivative overloads shadows this field and is passed only to the helper.
	 */
	private double dMin, dMax, delta=0.00001;
	
	public FunctionExponential() {
		dMin=0; dMax=5;
	}
	
	public FunctionExponential(double dMin, double dMax) {
		this.dMin=dMin; this.dMax=dMax;
	}


	public double getDerivative(double x) {
		FunctionNumeric1DDifferentiation fdiff=new FunctionNumeric1DDifferentiation(this);
		return fdiff.getDerivative(x);
	}

	public double getDerivative(double x, double delta, int order) {
		FunctionNumeric1DDifferentiation fdiff=new FunctionNumeric1DDifferentiation(this, delta, order);
		return fdiff.getDerivative(x);
	}
	

	public double get2ndDerivative(double x) {
		FunctionNumeric1DDifferentiation fdiff=new FunctionNumeric1DDifferentiation(this);
		return fdiff.get2ndDerivative(x);
	}

	public double get2ndDerivative(double x, double delta, int order) {
		FunctionNumeric1DDifferentiation fdiff=new FunctionNumeric1DDifferentiation(this, delta, order);
		return fdiff.get2ndDerivative(x);
	}
	
	public double getDomainMax() {
		return dMax;
	}

	public double getDomainMin() {
		return dMin;
	}

	public double getValue(double x) {
		// The slope 10e^(1-x) - 10e^(-2(x-1)) is zero only at x = 1, where the value is 10 - 10 +
		// 5 = 5. At x = 0 the value is about 19.77, and it approaches 10 as x grows.
		return 10.0-10*Math.exp(-x+1) + 5*Math.exp(-2*(x-1));
	}

	public double getDomainTolerance() {
		return delta;
	}


}
