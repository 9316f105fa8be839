/*
 * Estimates the spread of T1 fit results by wild bootstrap. It fits the observed data once and
 * computes residuals from that fit. It then refits nEst synthetic data sets, each built from the
 * fitted curve plus the residuals with random signs. Finally it takes the mean and standard
 * deviation of each returned parameter. Every fit goes through T1Fitting.T1Fit.
 */
package edu.mivilin.algorithms.quantitative;

import edu.jhu.bme.smile.commons.math.StatisticsDouble;

public class WildBootstrapT1 {
	double[][]bootstrapResults = new double[4][3]; // parameters: I0, T1, k, cost//values: mean, std

	/**
	 * Returns rows I0, T1, k and cost, with the mean in column 0 and the std in column 1. Column 2
	 * is never written and stays 0. The returned array is this instance's field, so a later call
	 * overwrites an earlier result.
	 */
	public double[][] WildBootstrapT1(T1Fitting FitT1, double[] times, double[] observation, double TR, String model, int nEst){
		
		double[] fitparams = FitT1.T1Fit(times, observation, TR, model);

		double[] residuals = new double[times.length];
		double[] observation_fitted = new double[times.length];

		double modelparts;
		for (int i = 0; i < times.length; i++) {
			// Uses the three-parameter formula for either model. The two-parameter fit reports k =
			// -1, which gives the same curve.
			modelparts = fitparams[0]*(1+(fitparams[2]-1)*Math.exp(-times[i]/fitparams[1])-fitparams[2]*Math.exp(-TR/fitparams[1])); 
			observation_fitted[i] = modelparts;
			residuals[i] = observation[i] - observation_fitted[i];
		}

		// WILD BOOTSTRAP
		double k = 1.0;

		double[] estimates_I0 = new double[nEst];
		double[] estimates_T1 = new double[nEst];
		double[] estimates_k = new double[nEst];
		double[] estimates_costs = new double[nEst];


		double[] new_observation;
		int rademacher;
		for (int j=0;j<nEst;j++) {

			// Generate new signal + noise
			new_observation = new double[times.length];
			for (int i = 0; i < times.length; i++) {				
				// according to Wild Bootstrapping method
				rademacher = 1;
				// Math.random() lies in [0, 1) and rounds to 0 below 0.5, so each sign is -1 or +1
				// with about equal chance.
				if (Math.round(Math.random())==0)
					rademacher = -1;

				// Each sample keeps its own residual, only its sign drawn; k = 1.0 keeps the
				// residuals at their fitted size.
				new_observation[i] = observation_fitted[i] + k*residuals[i]* rademacher;
			}


			// fit model to new data
			
			double[] fitparams_bootstrap =  FitT1.T1Fit(times, new_observation, TR, model);
			estimates_I0[j]=fitparams_bootstrap[0];
			estimates_T1[j]=fitparams_bootstrap[1];
			estimates_k[j]=fitparams_bootstrap[2];
			estimates_costs[j]=fitparams_bootstrap[3];
		}

		bootstrapResults[0][0] = StatisticsDouble.mean(estimates_I0);
		bootstrapResults[0][1] = StatisticsDouble.std(estimates_I0);
		bootstrapResults[1][0] = StatisticsDouble.mean(estimates_T1);
		bootstrapResults[1][1] = StatisticsDouble.std(estimates_T1);
		bootstrapResults[2][0] = StatisticsDouble.mean(estimates_k);
		bootstrapResults[2][1] = StatisticsDouble.std(estimates_k);
		bootstrapResults[3][0] = StatisticsDouble.mean(estimates_costs);
		bootstrapResults[3][1] = StatisticsDouble.std(estimates_costs);

		return bootstrapResults;
	}

	
}
