package edu.sellarel.rad.medic.utilities;

/**
 * Numerical helpers of the medic algorithms.
 */
public class Numerics {

	/**
	 * Inverts the n x n matrix in into out by Gauss-Jordan elimination with partial pivoting,
	 * leaving in unchanged. Returns the determinant of in; when it is 0 the matrix is singular
	 * and out is left filled with zeros.
	 */
	public static float invertMatrix(float[][] in, float[][] out, int n) {
		double[][] a = new double[n][2 * n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) a[i][j] = in[i][j];
			a[i][n + i] = 1.0;
		}
		double det = 1.0;
		for (int k = 0; k < n; k++) {
			int p = k;
			for (int i = k + 1; i < n; i++)
				if (Math.abs(a[i][k]) > Math.abs(a[p][k])) p = i;
			if (a[p][k] == 0.0) {
				for (int i = 0; i < n; i++)
					for (int j = 0; j < n; j++) out[i][j] = 0.0f;
				return 0.0f;
			}
			if (p != k) {
				double[] row = a[p]; a[p] = a[k]; a[k] = row;
				det = -det;
			}
			double pivot = a[k][k];
			det *= pivot;
			for (int j = 0; j < 2 * n; j++) a[k][j] /= pivot;
			for (int i = 0; i < n; i++) {
				if (i == k || a[i][k] == 0.0) continue;
				double f = a[i][k];
				for (int j = 0; j < 2 * n; j++) a[i][j] -= f * a[k][j];
			}
		}
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) out[i][j] = (float) a[i][n + j];
		return (float) det;
	}
}
