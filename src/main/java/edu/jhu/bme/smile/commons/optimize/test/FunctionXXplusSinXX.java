/*
 * Defines u + 4 sin(u) + 10 with u = (x - extrema)^2, a one-dimensional test function whose value
 * is 10 at extrema. Its slope, 2(x - extrema)(1 + 4 cos u), also vanishes wherever cos u = -1/4,
 * so it has further stationary points away from extrema. Each derivative overload constructs a new
 * FunctionNumeric1DDifferentiation over this object.
 */
package edu.jhu.bme.smile.commons.optimize.test;

import edu.jhu.bme.smile.commons.optimize.FunctionNumeric1DDifferentiation;
import edu.jhu.bme.smile.commons.optimize.Optimizable1DContinuousDifferentiable;

/* Function to optimize. */
public class FunctionXXplusSinXX implements
		Optimizable1DContinuousDifferentiable {

	private double extrema=0, dMin, dMax, delta=0.00001;
	
	public FunctionXXplusSinXX() {
		extrema=0;
		// The default domain spans the whole double range.
		dMin=-Double.MAX_VALUE; dMax=Double.MAX_VALUE;
	}
	
	public FunctionXXplusSinXX(double extrema, double dMin, double dMax) {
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
		// Example: extrema 0 and x 2 give u = 4, so the value is 4 + 4 sin 4 + 10, about 10.97.
		return (x-extrema)*(x-extrema)+4.0*Math.sin((x-extrema)*(x-extrema))+10.0;
	}

	public double getDomainTolerance() {
		return delta;
	}


}
