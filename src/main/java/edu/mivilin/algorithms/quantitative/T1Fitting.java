/*
 * Fits the model S(t) = I0*(1 + (k-1)*exp(-t/T1) - k*exp(-TR/T1)) to sampled times and signals
 * with a Levenberg-Marquardt optimizer. T1Fit picks a cost object by the model string: T1Fit_2par
 * holds k at -1 and fits I0 and T1, while T1Fit_3par also fits k. Each cost object supplies box
 * bounds, a mean-squared-error cost, an analytic gradient and Hessian, and numeric-difference
 * alternatives. T1Fit clamps the optimizer's result into the bounds and returns [I0, T1, k, cost].
 * The cost objects write the current parameters into scratch fields during evaluation, so an
 * instance keeps state between calls.
 */
package edu.mivilin.algorithms.quantitative;

import edu.jhu.bme.smile.commons.optimize.FunctionNumericNDDifferentiation;
import edu.jhu.bme.smile.commons.optimize.LevenbergMarquardt;
import edu.jhu.bme.smile.commons.optimize.OptimizableNDContinuousDifferentiable;
import edu.jhu.ece.iacl.jist.utility.JistLogger;

public class T1Fitting {

	double[] FitResult;
	double[] FitCurve; 


	/**
	 * Returns [I0, T1, k, cost]. I0 starts at the largest signal and T1 at 2000. If model matches
	 * neither "Two Parameters" nor "Three Parameters", those starting values come back with k and
	 * cost left at 0. The max search starts at Float.MIN_VALUE, the smallest positive float, so
	 * signals that are all zero or negative give that tiny positive value.
	 */
	public double[] T1Fit(double[] times, double[] signals, double TR, String model){

		double parameter1_default = 2000;		//T1_0
		double maxsignal = Float.MIN_VALUE;
		for(int i=0;i<signals.length;i++){
			if (signals[i]>maxsignal) {
				maxsignal = signals[i];
			}
		}
		double parameter3_default = -1.0;
		double[] fitparams = new double[4];
		fitparams[0] = maxsignal;
		fitparams[1] = parameter1_default;



		//T1 Fitting 2par
		if (model.contentEquals("Two Parameters")) {
			T1Fit_2par obj = new T1Fit_2par(times, signals, TR, maxsignal, parameter1_default);
			LevenbergMarquardt opt = new LevenbergMarquardt();

			// The optimizer is configured, bound to obj, then run, and getExtrema afterwards holds
			// its parameter vector.
			opt.setGamma(0.001, 10000000);
			opt.initialize(obj);
			opt.optimize(true);
			
			JistLogger.logOutput(4, "T1Fitting - 2 Param fit: Fit finished after " + opt.getIterations() + " iterations.");

			for (int i = 0; i < opt.getExtrema().length; i++) {
				JistLogger.logOutput(4, "T1Fitting - 2 Param fit: Extrema[" + i + "]=" + opt.getExtrema()[i]);
				// A value strictly inside the box is kept, and a value on or beyond a bound is
				// replaced by that bound. For example, T1 = 7000 with an upper bound of 6000
				// becomes 6000. A NaN extremum matches no branch, so fitparams keeps its starting
				// value.
				if ((opt.getExtrema()[i]>obj.getDomainMin()[i]) && (opt.getExtrema()[i]<obj.getDomainMax()[i]))
					fitparams[i] = opt.getExtrema()[i];
				else if (opt.getExtrema()[i]<=obj.getDomainMin()[i])
					fitparams[i] = obj.getDomainMin()[i];
				else if (opt.getExtrema()[i]>=obj.getDomainMax()[i])
					fitparams[i] = obj.getDomainMax()[i];

			}

			JistLogger.logOutput(4, "T1Fitting - 2 Param fit: sum of squares: " + obj.getValue(opt.getExtrema()));

			// k is fixed at -1 in this model, so it is reported as such. The cost is evaluated at
			// the unclamped extrema, so it can differ from the cost at the clamped values
			// returned.
			fitparams[2]=-1.0;
			fitparams[3] = obj.getValue(opt.getExtrema());			

		}

		//T1 Fitting 3par
		if (model.contentEquals("Three Parameters")) {
			// These are the largest signal and 2000, because only one model branch runs per call.
			double parameter1 = fitparams[0];
			double parameter2 = fitparams[1];
			double parameter3 = parameter3_default;

			T1Fit_3par obj = new T1Fit_3par(times, signals, TR, parameter1, parameter2, parameter3);
			LevenbergMarquardt opt = new LevenbergMarquardt();

			opt.setGamma(0.001, 10000000);
			opt.initialize(obj);
			opt.optimize(true);

			JistLogger.logOutput(4, "T1Fitting - 3 Param fit: Fit finished after " + opt.getIterations() + " iterations.");

			for (int i = 0; i < opt.getExtrema().length; i++) {
				JistLogger.logOutput(4, "T1Fitting - 3 Param fit: Extrema[" + i + "]=" + opt.getExtrema()[i]);
				if ((opt.getExtrema()[i]>obj.getDomainMin()[i]) && (opt.getExtrema()[i]<obj.getDomainMax()[i]))
					fitparams[i] = opt.getExtrema()[i];
				else if (opt.getExtrema()[i]<=obj.getDomainMin()[i])
					fitparams[i] = obj.getDomainMin()[i];
				else if (opt.getExtrema()[i]>=obj.getDomainMax()[i])
					fitparams[i] = obj.getDomainMax()[i];
			}

			JistLogger.logOutput(4, "T1Fitting - 3 Param fit: Chi-squared: " + obj.getValue(opt.getExtrema()));
			fitparams[3] = obj.getValue(opt.getExtrema());

		}		

		return fitparams;
	}

	/**
	 * Cost object for k fixed at -1, i.e. S(t) = I0*(1 - 2*exp(-t/T1) + exp(-TR/T1)), with x =
	 * [I0, T1]. Example: with I0 = 100 and exp(-TR/T1) negligible, S(0) = -100 and S(T1*ln 2) = 0.
	 */
	public class T1Fit_2par implements OptimizableNDContinuousDifferentiable {

		// Data Objects
		double[] times;
		double[] signals;
		// Constraints
		double[] upperBounds = new double[2];
		double[] lowerBounds = new double[2];

		// Other Parameters
		double TR;
		/**
		 * Scratch copies of the latest T1, I0 and k, overwritten by getValue and the derivative
		 * methods.
		 */
		double T1;
		double I0;
		double tolerance;
		double k;
		
		// Parameters to be estimated
		int dimensions = 2;


		/**
		 * Bounds: I0 lies in [0, 10 x largest signal] and T1 in [0, 2 x largest time]. For
		 * example, signals up to 500 and times up to 3000 give upper bounds of 5000 and 6000.
		 */
		public T1Fit_2par(double[] times, double[] signals, double TR, double maxsignal, double parameter1_default) {
			this.times = times;
			this.signals = signals;
			this.TR = TR;

			// Constraints			
			lowerBounds[0] = 0;
			double maxsignal_cur = Float.MIN_VALUE;
			for(int i=0;i<signals.length;i++){
				if (signals[i]>maxsignal_cur) {
					maxsignal_cur = signals[i];
				}
			}
			upperBounds[0] = maxsignal_cur*10;

			lowerBounds[1] = 0;
			double maxParameter1 = Float.MIN_VALUE;
			for(int i=0;i<times.length;i++)
				if (times[i]>maxParameter1) {
					maxParameter1 = times[i];
				}
			upperBounds[1] = maxParameter1*2;		
			// 10E-5 equals 1e-4.
			tolerance = 10E-5; // used by Levenberg Marquardt

		}

		@Override
		public double[] getDomainMax() {
			return upperBounds;
		}

		@Override
		public double[] getDomainMin() {
			return lowerBounds;
		}

		@Override
		public double getDomainTolerance() {
			return tolerance;
		}

		/**
		 * Returns the mean squared residual over all samples. Empty input gives 0/0 = NaN. Any
		 * NaN, for instance from T1 = 0 with t = 0, is mapped to Double.MAX_VALUE so the optimizer
		 * treats that point as the worst.
		 */
		@Override
		public double getValue(double[] x) {
			// parameter vector x
			double sum = 0;
			double MeanSquaredDifference = 0;
			I0 = x[0];
			T1 = x[1];

			int n = 0;
			for (int i = 0; i < times.length; i++) {
				double signalpart = I0*(1-2*Math.exp(-times[i]/T1)+Math.exp(-TR/T1));				
				double ModelDiff = signals[i] - signalpart;
				sum+= (ModelDiff)*(ModelDiff);
				n++;
			}
			MeanSquaredDifference = sum/n;
			if (Double.isNaN(MeanSquaredDifference)) {
				return Double.MAX_VALUE;
			}			
			return MeanSquaredDifference;
		}
		
		/* 
		 * Additional functions
		 */
		public double[] getFittedCurve(double[] x) {
			double[] FittedCurve = new double[times.length];
			I0 = x[0];
			T1 = x[1];

			for (int i = 0; i < times.length; i++) {
				// Same model as getValue with k = -1 written out, giving one predicted value per
				// time.
				double signalpart = I0*(1+(-2*Math.exp(-times[i]/T1))+1*Math.exp(-TR/T1));				
				FittedCurve[i] = signalpart;
			}
			return FittedCurve;
		}


		/* 
		 * 
		 * Derivatives
		 * 
		 */

		@Override
		public double[][] get2ndDerivative(double[] x) {
			// Exact Hessian of the mean squared error with f = 1 + (k-1)e^(-t/T1) - k e^(-TR/T1).
			// The I0-I0 entry is 2f^2. The other entries also carry the residual (s - I0 f) times
			// second derivatives of the model. Each sum is divided by the sample count to match
			// the mean in getValue. This method sets the k field to -1.
			double[][] temp = new double[2][2];
			I0 = x[0];
			T1 = x[1];
			k = -1;

			for (int i = 0; i < times.length; i++) {
				temp[0][0]+=2*Math.pow(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)),2);
				// Both off-diagonal sums use the same expression, which keeps the matrix
				// symmetric.
				temp[0][1]+=2*I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))*(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/Math.pow(T1,2) - (k*Math.exp(-(TR/T1))*TR)/Math.pow(T1,2)) - 2*((-1+k)*Math.exp(-(times[i]/T1))*times[i] /Math.pow(T1,2) - (k*Math.exp(-(TR/T1))*TR)/Math.pow(T1,2))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				temp[1][0]+=2*I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))*(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/Math.pow(T1,2)-(k*Math.exp(-(TR/T1))*TR)/Math.pow(T1,2))-2*((-1+k)*Math.exp(-(times[i]/T1))*times[i]/Math.pow(T1,2) - (k*Math.exp(-(TR/T1))*TR)/Math.pow(T1,2))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				temp[1][1]+=2*Math.pow(I0,2)*Math.pow(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/Math.pow(T1,2) - (k*Math.exp(-(TR/T1))*TR)/Math.pow(T1,2),2)-(2*I0*(((-1+k)*Math.exp(-(times[i]/T1))*Math.pow(times[i],2))/Math.pow(T1,4) - (2*(-1+k)*Math.exp(-(times[i]/T1))*times[i])/Math.pow(T1,3) + (2*k*Math.exp(-(TR/T1))*TR)/Math.pow(T1,3) - (k*Math.exp(-(TR/T1))*Math.pow(TR,2))/Math.pow(T1,4)))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
			}
			
			temp[0][0] = temp[0][0]/times.length;
			temp[0][1] = temp[0][1]/times.length;
			temp[1][0] = temp[1][0]/times.length;
			temp[1][1] = temp[1][1]/times.length;

			return temp;
		}

		/**
		 * Numeric alternative built by FunctionNumericNDDifferentiation around this object, using
		 * the given step and order.
		 */
		public double[][] get2ndDerivative(double[] x, double delta, int order)
		{			 
			FunctionNumericNDDifferentiation numericNDDiff = new FunctionNumericNDDifferentiation(this,delta,order);	   
			return numericNDDiff.get2ndDerivative(x);
		}

		@Override
		public double get2ndDerivative(double[] x, int rowDim, int colDim) {
			// Computes one Hessian entry with the same numeric helper at its default settings.
			FunctionNumericNDDifferentiation numericNDDiff = new FunctionNumericNDDifferentiation(this);	   		
			return numericNDDiff.get2ndDerivative(x, rowDim, colDim);
		}

		/**
		 * Analytic gradient of the mean squared error. d/dI0 = -2 f (s - I0 f) and d/dT1 = -2 I0
		 * (df/dT1)(s - I0 f), where df/dT1 = ((k-1) t e^(-t/T1) - k TR e^(-TR/T1)) / T1^2. Each
		 * term is summed over the samples and divided by their count.
		 */
		@Override
		public double[] getDerivative(double[] x) {
			double[] temp = new double[2];
			I0 = x[0];
			T1 = x[1];
			// This local k shadows the field, which this method leaves unchanged.
			int k = -1;

			for (int i = 0; i < times.length; i++) {
				temp[1] += -2*I0*(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/Math.pow(T1,2) - (k*Math.exp(-(TR/T1))*TR)/Math.pow(T1,2))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				temp[0] += -2*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
			}
			
			temp[0] = temp[0]/times.length;
			temp[1] = temp[1]/times.length;

			return temp;
		}
		
		public double[] getDerivative(double[] x, double delta, int order) {		
			FunctionNumericNDDifferentiation numericNDDiff = new FunctionNumericNDDifferentiation(this,delta,order);	   
			return numericNDDiff.getDerivative(x);
		}

		@Override
		public int getNumberOfDimensions() {
			return dimensions;
		}

	}
	
	/**
	 * Cost object that also fits k, with x = [I0, T1, k]. At k = -1 it reduces to the
	 * two-parameter model, and at k = 0 it gives I0*(1 - e^(-t/T1)).
	 */
	public class T1Fit_3par implements OptimizableNDContinuousDifferentiable {

		// Data Objects
		double[] times;
		double[] signals;
		// Constraints
		double[] upperBounds = new double[3];
		double[] lowerBounds = new double[3];

		// Other Parameters
		double TR;
		double tolerance;
		double T1;
		double I0;
		double k;
		
		// Parameters to be estimated
		int dimensions = 3;


		/**
		 * Uses the same I0 and T1 bounds as the two-parameter object, plus k in [-1.5, 0].
		 */
		public T1Fit_3par(double[] times, double[] signals, double TR, double parameter1, double parameter2, double parameter3) {
			this.times = times;
			this.signals = signals;
			this.TR = TR;

			// Constraints			
			lowerBounds[0] = 0;
			double maxsignal_cur = Float.MIN_VALUE;
			for(int i=0;i<signals.length;i++){
				if (signals[i]>maxsignal_cur) {
					maxsignal_cur = signals[i];
				}
			}
			upperBounds[0] = maxsignal_cur*10;

			lowerBounds[1] = 0;
			double maxParameter1 = Float.MIN_VALUE;
			for(int i=0;i<times.length;i++)
				if (times[i]>maxParameter1) {
					maxParameter1 = times[i];
				}
			upperBounds[1] = maxParameter1*2;
			lowerBounds[2] = -1.5;
			upperBounds[2] = 0;
			tolerance = 10E-5; // used by Levenberg Marquardt

		}

		@Override
		public double[] getDomainMax() {
			return upperBounds;
		}

		@Override
		public double[] getDomainMin() {
			return lowerBounds;
		}

		@Override
		public double getDomainTolerance() {
			return tolerance;
		}

		/**
		 * Mean squared residual as in the two-parameter object, but it reads the parameters
		 * straight from x and leaves the scratch fields untouched. Empty or NaN results map to
		 * Double.MAX_VALUE.
		 */
		@Override
		public double getValue(double[] x) {
			// parameter vector x
			double sum = 0;
			double MeanSquaredDifference = 0;

			int n = 0;
			for (int i = 0; i < times.length; i++) {
				double signalpart = x[0]*(1+(x[2]-1)*Math.exp(-times[i]/x[1])-x[2]*Math.exp(-TR/x[1]));				
				double ModelDiff = signals[i] - signalpart;
				sum+= (ModelDiff)*(ModelDiff);
				n++;
			}
			MeanSquaredDifference = sum/n;
			if (Double.isNaN(MeanSquaredDifference)) {
				return Double.MAX_VALUE;
			}			
			return MeanSquaredDifference;
		}
		
		/* 
		 * Additional functions
		 */
		public double[] getFittedCurve(double[] x) {
			double[] FittedCurve = new double[times.length];

			for (int i = 0; i < times.length; i++) {
				double signalpart = x[0]*(1+(x[2]-1)*Math.exp(-times[i]/x[1])-x[2]*Math.exp(-TR/x[1]));				
				FittedCurve[i] = signalpart;
			}
			return FittedCurve;
		}


		/* 
		 * 
		 * Derivatives
		 * 
		 */

		@Override
		public double[][] get2ndDerivative(double[] x) {
			// 3x3 exact Hessian. k enters f linearly with g = df/dk = e^(-t/T1) - e^(-TR/T1), so
			// the k-k entry has no residual term and equals 2 I0^2 g^2.
			double[][] temp = new double[3][3];
			I0 = x[0];
			T1 = x[1];
			k = x[2];

			for (int i = 0; i < times.length; i++) {
				// symmetric mixed terms, shared by both off-diagonal entries
				double d01 = 2*I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))*(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/(T1*T1) - (k*Math.exp(-(TR/T1))*TR)/(T1*T1)) - 2*((-1+k)*Math.exp(-(times[i]/T1))*times[i] /(T1*T1) - (k*Math.exp(-(TR/T1))*TR)/(T1*T1))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				// The I0-k mixed term is 2 g I0 f - 2 g (s - I0 f).
				double d02 = (2*(Math.exp(-(times[i]/T1)) - Math.exp(-(TR/T1)))*I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) - 2*(Math.exp(-(times[i]/T1)) - Math.exp(-(TR/T1)))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				double d12 = 2*(Math.exp(-(times[i]/T1)) - Math.exp(-(TR/T1)))*(I0*I0)*(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/(T1*T1) - (k*Math.exp(-(TR/T1))*TR)/(T1*T1))-2*I0*((Math.exp(-(times[i]/T1))*times[i])/(T1*T1) - (Math.exp(-(TR/T1))*TR)/(T1*T1))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);

				temp[0][0]+=2*((1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1))));
				temp[0][1]+=d01;
				temp[0][2]+=d02;
				temp[1][0]+=d01;
				temp[1][1]+=2*(I0*I0)*((((-1+k)*Math.exp(-(times[i]/T1))*times[i])/(T1*T1) - (k*Math.exp(-(TR/T1))*TR)/(T1*T1))*(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/(T1*T1) - (k*Math.exp(-(TR/T1))*TR)/(T1*T1)))-2*I0*(((-1+k)*Math.exp(-(times[i]/T1))*(times[i]*times[i]))/(T1*T1*T1*T1) - (2*(-1+k)*Math.exp(-(times[i]/T1))*times[i])/(T1*T1*T1) + (2*k*Math.exp(-(TR/T1))*TR)/(T1*T1*T1) - (k*Math.exp(-(TR/T1))*(TR*TR))/(T1*T1*T1*T1))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				temp[1][2]+=d12;
				temp[2][0]+=d02;
				temp[2][1]+=d12;
				temp[2][2]+=2*((Math.exp(-(times[i]/T1)) - Math.exp(-(TR/T1)))*(Math.exp(-(times[i]/T1)) - Math.exp(-(TR/T1))))*(I0*I0);
			}

			// Dividing by the sample count matches the mean in getValue. Empty input gives NaN
			// entries (0/0).
			temp[0][0] = temp[0][0]/times.length;
			temp[0][1] = temp[0][1]/times.length;
			temp[0][2] = temp[0][2]/times.length;
			temp[1][0] = temp[1][0]/times.length;
			temp[1][1] = temp[1][1]/times.length;
			temp[1][2] = temp[1][2]/times.length;
			temp[2][0] = temp[2][0]/times.length;
			temp[2][1] = temp[2][1]/times.length;
			temp[2][2] = temp[2][2]/times.length;

			return temp;
		}

		public double[][] get2ndDerivative(double[] x, double delta, int order)
		{			 
			FunctionNumericNDDifferentiation numericNDDiff = new FunctionNumericNDDifferentiation(this,delta,order);	   
			return numericNDDiff.get2ndDerivative(x);
		}

		@Override
		public double get2ndDerivative(double[] x, int rowDim, int colDim) {
			FunctionNumericNDDifferentiation numericNDDiff = new FunctionNumericNDDifferentiation(this);	   		
			return numericNDDiff.get2ndDerivative(x, rowDim, colDim);
		}

		/**
		 * The I0 and T1 entries follow the two-parameter form, and the k entry is -2 g I0 (s - I0
		 * f) with g = e^(-t/T1) - e^(-TR/T1).
		 */
		@Override
		public double[] getDerivative(double[] x) {
			double[] temp = new double[3];
			I0 = x[0];
			T1 = x[1];
			k = x[2];

			for (int i = 0; i < times.length; i++) {
				temp[0] += -2*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				temp[1] += -2*I0*(((-1+k)*Math.exp(-(times[i]/T1))*times[i])/(T1*T1) - (k*Math.exp(-(TR/T1))*TR)/(T1*T1))*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);
				temp[2] += -2*(Math.exp(-(times[i]/T1)) - Math.exp(-(TR/T1)))*I0*(-(I0*(1+(-1+k)*Math.exp(-(times[i]/T1))-k*Math.exp(-(TR/T1)))) + signals[i]);				
			}

			temp[0] = temp[0]/times.length;
			temp[1] = temp[1]/times.length;
			temp[2] = temp[2]/times.length;

			return temp;
		}
		
		/**
		 * Numeric gradient from FunctionNumericNDDifferentiation with the given step and order.
		 */
		public double[] getDerivative(double[] x, double delta, int order) {		
			FunctionNumericNDDifferentiation numericNDDiff = new FunctionNumericNDDifferentiation(this,delta,order);	   
			return numericNDDiff.getDerivative(x);
		}

		@Override
		public int getNumberOfDimensions() {
			return dimensions;
		}
	}
}
