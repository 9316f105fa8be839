/*
 * Evaluates dx^2 + dy^2 + 0.4 dx^2 dy^2, where dx and dy are the offsets of the first two
 * coordinates from extrema. Every term is non-negative, so the minimum is 0 at extrema. The arrays
 * are still sized and filled from numDim through init and the constructors. Derivatives come from
 * a new FunctionNumericNDDifferentiation wrapped around this object.
 */
package edu.jhu.bme.smile.commons.optimize.test;

import edu.jhu.bme.smile.commons.optimize.FunctionNumericNDDifferentiation;
import edu.jhu.bme.smile.commons.optimize.OptimizableNDContinuousDifferentiable;

/* Function to optimize. */
public class FunctionXXYYND implements OptimizableNDContinuousDifferentiable {
	private double[] extrema,dMin, dMax;
	private double tol;
	private int numDim=0;
	
	/**
	 * Called after numDim is set, because it sizes dMin, dMax and extrema from it.
	 */
	private void init() {
		dMin=new double[numDim]; 
		dMax=new double[numDim];
		extrema=new double[numDim];
		tol=0.00001;
	}
	
	public FunctionXXYYND(int numDim) {
		this.numDim=numDim;
		init();
		for (int i=0; i<numDim; i++) {
			extrema[i]=0; 
			dMin[i]=-Double.MAX_VALUE; dMax[i]=Double.MAX_VALUE;
		}
	}
	
	/**
	 * Copies numDim entries from each array. Shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	public FunctionXXYYND(int numDim, double[] extrema, double[] min,
			double[] max) {
		this.numDim=numDim;
		init();
		for (int i=0; i<numDim; i++) {
			this.extrema[i]=extrema[i];
			dMin[i]=min[i]; dMax[i]=max[i];
		}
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
		// Uses only x[0] and x[1] whatever numDim is, so a numDim below 2 makes extrema[1] throw.
		// Example: offsets dx 1 and dy 2 give 1 + 4 + 0.4*1*4 = 6.6.
		return Math.pow(x[0]-extrema[0],2) 
		+Math.pow(x[1]-extrema[1],2)
		+0.4*Math.pow(x[0]-extrema[0],2)*Math.pow(x[1]-extrema[1],2);
	}

	public double[][] get2ndDerivative(double[] x) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this);
		return fdiff.get2ndDerivative(x);
	}

	public double[][] get2ndDerivative(double[] x, double delta, int order) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this, delta, order);
		return fdiff.get2ndDerivative(x);
	}

	/**
	 * Returns a single second-derivative entry picked by rowDim and colDim.
	 */
	public double get2ndDerivative(double[] x, int rowDim, int colDim) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this);
		return fdiff.get2ndDerivative(x, rowDim, colDim);
	}


	public double[] getDerivative(double[] x) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this);
		return fdiff.getDerivative(x);
	}

	public double[] getDerivative(double[] x, double delta,
			int order) {
		FunctionNumericNDDifferentiation fdiff=new FunctionNumericNDDifferentiation(this, delta, order);
		return fdiff.getDerivative(x);
	}

}
