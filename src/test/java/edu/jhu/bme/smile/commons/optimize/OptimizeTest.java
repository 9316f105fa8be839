/*
 * Checks the Levenberg-Marquardt optimizer and the numeric derivatives of the test functions. A
 * shared helper configures one optimizer per call, runs it on an N-dimensional function and
 * returns the point it reaches. Those points are compared with known extrema, including a case
 * whose optimum lies outside the box LOW..HIGH. Two further tests compare the functions'
 * finite-difference first and second derivatives, at several orders and step sizes, with analytic
 * values worked out at a fixed point.
 */
package edu.jhu.bme.smile.commons.optimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import edu.jhu.bme.smile.commons.optimize.test.FunctionExponential;
import edu.jhu.bme.smile.commons.optimize.test.FunctionNegativeXSquared;
import edu.jhu.bme.smile.commons.optimize.test.FunctionNegativeXSquaredND;
import edu.jhu.bme.smile.commons.optimize.test.FunctionRosenbrock;
import edu.jhu.bme.smile.commons.optimize.test.FunctionXSquared;
import edu.jhu.bme.smile.commons.optimize.test.FunctionXSquaredND;
import edu.jhu.bme.smile.commons.optimize.test.FunctionXXYYND;
import edu.jhu.bme.smile.commons.optimize.test.FunctionXXplusSinXX;
import edu.jhu.bme.smile.commons.optimize.test.FunctionXXplusSinXXND;

public class OptimizeTest {

	/**
	 * A fresh optimizer per call keeps the assertions independent. The gamma bounds are set first,
	 * then initialize attaches the function, then optimize runs (true seeks a minimum, false a
	 * maximum), and getExtrema reads back the point reached.
	 */
	private static double[] optimize(OptimizableNDContinuousDifferentiable f, boolean minimize) {
		LevenbergMarquardt lm = new LevenbergMarquardt();
		lm.setGamma(0.001, 1e7);
		lm.initialize(f);
		lm.optimize(minimize);
		return lm.getExtrema();
	}

	/**
	 * Box shared by the bounded test functions: each coordinate lies in -5..4, so the corner of
	 * the box nearest (6, -7) is (4, -5).
	 */
	private static final double[] LOW = { -5, -5 }, HIGH = { 4, 4 };

	@Test
	public void levenbergMarquardtFindsTheExtremaOfTheNDTestFunctions() {
		// Rosenbrock's minimum is at (1, 1); its curved valley is why this check is looser, at
		// 1e-3, than the others.
		assertArrayEquals(new double[] { 1, 1 }, optimize(new FunctionRosenbrock(), true), 1e-3);
		// The default domain is the whole real line in each coordinate; its centre is the origin.
		assertArrayEquals(new double[] { 0, 0 }, optimize(new FunctionXXplusSinXXND(2), true), 1e-4);
		// The array after the dimension sets where the extremum lies, and the search must land on
		// it to within 1e-4.
		assertArrayEquals(new double[] { 1, -2 }, optimize(new FunctionXSquaredND(2, new double[] { 1, -2 }, LOW, HIGH), true), 1e-4);
		assertArrayEquals(new double[] { 2, -1 }, optimize(new FunctionXXYYND(2, new double[] { 2, -1 }, LOW, HIGH), true), 1e-4);
		// The expected point equals the last array argument and is held to 1e-9, so the
		// maximisation must end exactly on it rather than merely approach it.
		assertArrayEquals(new double[] { 0.5, 0.2 },
				optimize(new FunctionXXplusSinXXND(2, new double[] { 0, 0 }, new double[] { 0, 0 }, new double[] { 0.5, 0.2 }), false), 1e-9);
		// Maximising the negated square finds its peak at the given centre, here (-1, 3).
		assertArrayEquals(new double[] { -1, 3 }, optimize(new FunctionNegativeXSquaredND(2, new double[] { -1, 3 }, LOW, HIGH), false), 1e-4);
	}

	@Test
	public void levenbergMarquardtKeepsTheEstimateInsideTheDomain() {
		// The minimum (6, -7) lies outside the box, so the search stops on its nearest corner.
		assertArrayEquals(new double[] { 4, -5 }, optimize(new FunctionXSquaredND(2, new double[] { 6, -7 }, LOW, HIGH), true), 1e-9);
	}

	@Test
	public void numericDerivativesOfThe1DTestFunctionsMatchTheAnalyticOnes() {
		// With x = 0.7, t = (0.7 - 0.3)^2 = 0.16 and e = exp(0.3), about 1.35; the analytic rows
		// below are built from these values.
		double x = 0.7, e = Math.exp(1 - x), t = (x - 0.3) * (x - 0.3);
		// Each bounded function is centred at 0.3 on the range -5..5, which is why the expected
		// rows use x - 0.3.
		Optimizable1DContinuousDifferentiable[] fs = { new FunctionExponential(), new FunctionXSquared(0.3, -5, 5),
				new FunctionNegativeXSquared(0.3, -5, 5), new FunctionXXplusSinXX(0.3, -5, 5) };
		// The rows follow the order of fs: the first row belongs to FunctionExponential, the last
		// to FunctionXXplusSinXX.
		double[][] expected = { // value, first, second derivative at x
				{ 10 - 10 * e + 5 * e * e, 10 * e - 10 * e * e, -10 * e + 20 * e * e },
				{ 10 + t, 2 * (x - 0.3), 2 },
				{ 10 - t, -2 * (x - 0.3), -2 },
				{ t + 4 * Math.sin(t) + 10, 2 * (x - 0.3) * (1 + 4 * Math.cos(t)), 2 * (1 + 4 * Math.cos(t)) - 16 * t * Math.sin(t) } };
		for (int i = 0; i < fs.length; i++) {
			// The value itself is held to 1e-12. The default-step first and second derivatives are
			// held to 1e-6 and 1e-4.
			assertEquals(expected[i][0], fs[i].getValue(x), 1e-12);
			assertEquals(expected[i][1], fs[i].getDerivative(x), 1e-6);
			assertEquals(expected[i][2], fs[i].get2ndDerivative(x), 1e-4);
			// Orders 1, 2 and 4 are each tried. Order 1 uses the smaller steps, 1e-6 for the first
			// derivative and 1e-5 for the second, and the others use 1e-3. Second derivatives are
			// checked only to 1e-2.
			for (int order : new int[] { 1, 2, 4 }) {
				assertEquals(expected[i][1], fs[i].getDerivative(x, order == 1 ? 1e-6 : 1e-3, order), 1e-4);
				assertEquals(expected[i][2], fs[i].get2ndDerivative(x, order == 1 ? 1e-5 : 1e-3, order), 1e-2);
			}
		}
	}

	@Test
	public void numericHessianHoldsTheMixedEntries() {
		// x^2 + y^2 + 0.4 x^2 y^2: the mixed entry is 1.6 x y, the diagonal 2 + 0.8 y^2 and 2 + 0.8 x^2.
		FunctionXXYYND f = new FunctionXXYYND(2);
		// At (1.5, -2) the diagonal is 2 + 0.8*4 = 5.2 and 2 + 0.8*2.25 = 3.8, and the mixed entry
		// is 1.6*1.5*(-2) = -4.8, which must appear in both off-diagonal places.
		double[] p = { 1.5, -2 };
		double[][] h = f.get2ndDerivative(p, 1e-3, 4);
		assertArrayEquals(new double[] { 2 + 0.8 * 4, 1.6 * 1.5 * -2 }, h[0], 1e-5);
		assertArrayEquals(new double[] { 1.6 * 1.5 * -2, 2 + 0.8 * 2.25 }, h[1], 1e-5);
		// The overload taking two integers, 0 and 1, must return that same mixed entry, -4.8.
		assertEquals(1.6 * 1.5 * -2, f.get2ndDerivative(p, 0, 1), 1e-4);
		// The gradient is 2x + 0.8 x y^2 = 3 + 4.8 = 7.8 and 2y + 0.8 x^2 y = -4 - 3.6 = -7.6.
		assertArrayEquals(new double[] { 2 * 1.5 + 0.8 * 1.5 * 4, -4 + 0.8 * -2 * 2.25 }, f.getDerivative(p), 1e-6);
	}
}
