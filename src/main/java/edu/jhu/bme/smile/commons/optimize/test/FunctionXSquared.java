/*
 * Defines the upward parabola 10 + (x - extrema)^2 for one-dimensional optimizer tests, with a
 * single minimum of 10 at extrema. The default constructor centres it at 0 over the whole double
 * range, and the other constructor takes the centre and bounds as given. Every derivative overload
 * builds a new FunctionNumeric1DDifferentiation over this object and returns its answer.
 */
package edu.jhu.bme.smile.commons.optimize.test;

import edu.jhu.bme.smile.commons.optimize.FunctionNumeric1DDifferentiation;
import edu.jhu.bme.smile.commons.optimize.Optimizable1DContinuousDifferentiable;

/* Function to optimize. */
public class FunctionXSquared implements Optimizable1DContinuousDifferentiable {

	/**
	 * delta is the constant that getDomainTolerance reports. The derivative overloads take their
	 * own delta parameter, which shadows this field.
	 */
	private double extrema=0, dMin, dMax, delta=0.00001;
	
	public FunctionXSquared() {
		extrema=0;
		dMin=-Double.MAX_VALUE; dMax=Double.MAX_VALUE;
	}
	
	public FunctionXSquared(double extrema, double dMin, double dMax) {
		this.extrema=extrema; this.dMin=dMin; this.dMax=dMax;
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
		// Example: extrema 3 and x 1 give 10 + 4 = 14.
		return 10.0+(x-extrema)*(x-extrema);
	}

	public double getDomainTolerance() {
		return delta;
	}


}
