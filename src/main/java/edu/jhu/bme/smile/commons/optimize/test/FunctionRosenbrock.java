/*
 * Evaluates the two-dimensional valley 5(x0 - x1^2)^2 + (1 - x1)^2 for optimizer tests. Both terms
 * are squares, so the minimum is 0 at (1, 1). The dimension is fixed at 2, and the default domain
 * is [-2, 2] on each axis. Every derivative overload delegates to a new
 * FunctionNumericNDDifferentiation built over this object.
 */
package edu.jhu.bme.smile.commons.optimize.test;

import edu.jhu.bme.smile.commons.optimize.FunctionNumericNDDifferentiation;
import edu.jhu.bme.smile.commons.optimize.OptimizableNDContinuousDifferentiable;

/* Function to optimize. */
public class FunctionRosenbrock implements 
		OptimizableNDContinuousDifferentiable {
	private double[] dMin, dMax;
	private double tol=0.00001;
	private int numDim=2; 

	
	public FunctionRosenbrock() {
		dMin=new double[numDim]; 
		dMax=new double[numDim];
		for (int i=0; i<numDim; i++) {
			dMin[i]=-2; dMax[i]=2;
		}
	}
	
	public FunctionRosenbrock(double[] min, double[] max) {
		// Keeps the caller's arrays themselves, so later edits to them change the domain. Their
		// lengths are not checked against numDim.
		dMin=min; dMax=max;
	}

	public double[] getDomainMax() {
		return dMax;
	}

	public double[] getDomainMin() {
		return dMin;
	}

	public double getDomainTolerance() {
		return tol;
	}

	public int getNumberOfDimensions() {
		return numDim;
	}

	public double getValue(double[] x) {
		// Example: x = (0, 0) gives 5*0 + 1 = 1. x = (4, 2) also gives 5*0 + 1 = 1, because it
		// lies on the curve x0 = x1^2.
		return 5.0*Math.pow(x[0]-x[1]*x[1],2) + Math.pow((1-x[1]),2);
	}

	public double[][] get2ndDerivative(double[] x) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this);
		return fdiff.get2ndDerivative(x);
	}

	public double[][] get2ndDerivative(double[] x, double delta, int order) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this, delta, order);
		return fdiff.get2ndDerivative(x);
	}

	public double get2ndDerivative(double[] x, int rowDim, int colDim) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this);
		return fdiff.get2ndDerivative(x, rowDim, colDim);
	}


	public double[] getDerivative(double[] x) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this);
		return fdiff.getDerivative(x);
	}

	public double[] getDerivative(double[] x, double delta, int order) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this, delta, order);
		return fdiff.getDerivative(x);
	}

}
