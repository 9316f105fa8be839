/*
 * Applies the one-dimensional form u + 4 sin(u) to each coordinate, where u is the squared offset
 * from extrema on that axis, and adds 10, so the value is 10 at the extrema point. init sizes the
 * arrays from numDim, so the constructors assign numDim first and then fill the bounds and centre.
 * All gradient and second-derivative overloads delegate to a new FunctionNumericNDDifferentiation
 * built over this object.
 */
package edu.jhu.bme.smile.commons.optimize.test;

import edu.jhu.bme.smile.commons.optimize.FunctionNumericNDDifferentiation;
import edu.jhu.bme.smile.commons.optimize.OptimizableNDContinuousDifferentiable;

/* Function to optimize. */
public class FunctionXXplusSinXXND implements 
    OptimizableNDContinuousDifferentiable {
	private double[] extrema,dMin, dMax;
	private double tol;
	private int numDim=0;

		
	/**
	 * Runs after numDim is assigned. A negative numDim throws NegativeArraySizeException.
	 */
	private void init() {
		dMin=new double[numDim]; 
		dMax=new double[numDim];
		extrema=new double[numDim];
		tol=0.00001;
	}
		
	public FunctionXXplusSinXXND(int numDim) {
		this.numDim=numDim;
		init();
		for (int i=0; i<numDim; i++) {
			extrema[i]=0; 
			dMin[i]=-Double.MAX_VALUE; dMax[i]=Double.MAX_VALUE;
		}
	}
		
	public FunctionXXplusSinXXND(int numDim, double[] extrema, double[] min,
				double[] max) {
		this.numDim=numDim;
		init();
		// Reads numDim entries from each argument array. Shorter arrays throw
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<numDim; i++) {
			this.extrema[i]=extrema[i];
			dMin[i]=min[i]; dMax[i]=max[i];
		}
	}

	/**
	 * Returns the internal array itself, so writes through it change this object's domain.
	 */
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
		double sum=0;
		// Example: numDim 2, extrema (0, 0) and x (1, 0) give 1 + 4 sin 1 + 0 + 10, about 14.37.
		for (int i=0; i<numDim; i++)
			sum=sum+(x[i]-extrema[i])*(x[i]-extrema[i])
			+4.0*Math.sin((x[i]-extrema[i])*(x[i]-extrema[i]));
		return sum+10.0;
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
	 * Returns only the entry at rowDim and colDim.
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
