/*
 * Tests T1Fitting.T1Fit on inversion-recovery signals built from I0(1 + (k - 1)e^(-t/T1) - k
 * e^(-TR/T1)), both noiseless and with a fixed noise vector. It also tests WildBootstrapT1, which
 * refits resampled signals through the T1Fitting it is given. One test passes an anonymous
 * subclass that records every signal array the bootstrap fits, and checks each resample against
 * the fitted curve. The returned fit is read as I0, T1 and k at indices 0 to 2.
 */
package edu.mivilin.algorithms.quantitative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class T1FittingTest {

	/**
	 * TIMES and TR are shared by every test except the two curves in assertFits.
	 */
	private static final double[] TIMES = { 50, 200, 500, 1000, 2000, 4000 };
	private static final double TR = 6000;
	// Noise added to the inversion-recovery curve with I0 1000, T1 1000, k -1.
	private static final double[] NOISE = { 12.9, 14.5, 0.7, -7.6, -10.9, 0.3 };

	/**
	 * With k = -1, I0 1000 and T1 1000, the t = 50 sample is 1000 × (1 - 2 × 0.9512 + 0.0025) ≈
	 * -900, before noise[i] is added.
	 */
	private static double[] signals(double[] noise) {
		double[] s = new double[TIMES.length];
		for (int i = 0; i < s.length; i++)
			s[i] = 1000 * (1 - 2 * Math.exp(-TIMES[i] / 1000) + Math.exp(-TR / 1000)) + noise[i];
		return s;
	}

	@Test
	public void fitsNoiselessInversionRecoveryWithBothModels() {
		// A fresh zero array gives the noiseless curve.
		double[] clean = signals(new double[TIMES.length]);
		// Both models must recover I0 1000, T1 1000 and k -1 to within 1e-3, and must leave the
		// fourth element at 0.
		for (String model : new String[] { "Two Parameters", "Three Parameters" })
			assertArrayEquals(model, new double[] { 1000, 1000, -1, 0 }, new T1Fitting().T1Fit(TIMES, clean, TR, model), 1e-3);
		// Any other model name returns the starting values: the largest signal and T1 2000.
		assertArrayEquals(new double[] { clean[5], 2000, 0, 0 }, new T1Fitting().T1Fit(TIMES, clean, TR, "One Parameter"), 1e-9);
	}

	@Test
	public void fitsCurvesThatOnceEndedOnABound() {
		// They ended on I0 = T1 = 0 and on the T1 bound 7000.
		assertFits(new double[] { 20, 60, 150, 400, 900, 2000 }, 3000, 300, 250, -0.8, "Three Parameters");
		assertFits(new double[] { 40, 150, 400, 900, 1800, 3500 }, 7000, 1200, 1500, -1, "Two Parameters");
	}

	/**
	 * Builds a noiseless curve from the given parameters and requires every fitted value to be
	 * within 0.1% of the truth; k's tolerance uses -k because k is negative in both calls.
	 */
	private static void assertFits(double[] times, double tr, double i0, double t1, double k, String model) {
		double[] s = new double[times.length];
		for (int i = 0; i < s.length; i++)
			s[i] = i0 * (1 + (k - 1) * Math.exp(-times[i] / t1) - k * Math.exp(-tr / t1));
		double[] fit = new T1Fitting().T1Fit(times, s, tr, model);
		assertEquals(i0, fit[0], i0 * 1e-3);
		assertEquals(t1, fit[1], t1 * 1e-3);
		assertEquals(k, fit[2], -k * 1e-3);
	}

	@Test
	public void wildBootstrapGivesMeansNearTheTruthAndNonZeroSpreads() {
		// Returns one row per parameter (I0, T1, k) over 30 resamples; element 0 is compared with
		// the truth and element 1 must be positive.
		double[][] boot = new WildBootstrapT1().WildBootstrapT1(new T1Fitting(), TIMES, signals(NOISE), TR, "Three Parameters", 30);
		assertEquals(1000, boot[0][0], 30);
		assertEquals(1000, boot[1][0], 60);
		assertEquals(-1, boot[2][0], 0.05);
		for (double[] meanStd : boot)
			assertTrue(meanStd[1] > 0);
	}

	@Test
	public void wildBootstrapFlipsTheSignOfEachSamplesOwnResidual() {
		// Fits the noisy data once, so the residuals can be measured from this fitted curve.
		double[] obs = signals(NOISE), fit = new T1Fitting().T1Fit(TIMES, obs, TR, "Three Parameters");
		List<double[]> refits = new ArrayList<>();
		// The subclass records each signal array passed to T1Fit and then fits it as usual.
		new WildBootstrapT1().WildBootstrapT1(new T1Fitting() {
			@Override
			public double[] T1Fit(double[] times, double[] signals, double tr, String model) {
				refits.add(signals);
				return super.T1Fit(times, signals, tr, model);
			}
		}, TIMES, obs, TR, "Three Parameters", 10);
		// The first recorded call is skipped as the fit of obs itself; every later sample must lie
		// as far from the fitted curve as obs does, so only the residual's sign may differ.
		for (double[] s : refits.subList(1, refits.size()))
			for (int i = 0; i < s.length; i++) {
				// The same model formula as assertFits, evaluated with the fitted I0, T1 and k.
				double fitted = fit[0] * (1 + (fit[2] - 1) * Math.exp(-TIMES[i] / fit[1]) - fit[2] * Math.exp(-TR / fit[1]));
				assertEquals(Math.abs(obs[i] - fitted), Math.abs(s[i] - fitted), 1e-9);
			}
	}
}
