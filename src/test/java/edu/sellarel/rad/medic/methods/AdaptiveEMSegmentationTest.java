/*
 * Segments small synthetic volumes with AdaptiveEMSegmentation, built through the
 * AdaptiveEMExample helpers. Most tests use a threshold atlas split at 20, midway between plateaus
 * of 10 and 30. One test uses a hand-built deformable atlas. The tests check centroids, voxel
 * classes, covariances, the likelihood and energy values, that one segmenter is not changed by
 * another, and the dura-removal outputs. Fixed Random seeds make every volume the same on each
 * run.
 */
package edu.sellarel.rad.medic.methods;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

import examples.AdaptiveEMExample;

public class AdaptiveEMSegmentationTest {

	/**
	 * Edge length of the volumes; with the zero border, the object fills x, y, z in 1..6, which is
	 * 216 voxels.
	 */
	private static final int N = 8;

	/** Channel 0: x in 1..3 at 10, x in 4..6 at 30, plus noise; channel 1: twice channel 0 plus noise; zero border. */
	private static float[][][][] volume(int nc) {
		Random r = new Random(3);
		float[][][][] img = new float[nc][N][N][N];
		for (int x = 1; x < N - 1; x++)
			for (int y = 1; y < N - 1; y++)
				for (int z = 1; z < N - 1; z++) {
					img[0][x][y][z] = (x < 4 ? 10 : 30) + (float) r.nextGaussian();
					if (nc > 1) img[1][x][y][z] = 2 * img[0][x][y][z] + (float) r.nextGaussian();
				}
		return img;
	}

	/**
	 * True for voxels off the one-voxel zero border.
	 */
	private static boolean inside(int x, int y, int z) {
		return Math.min(x, Math.min(y, z)) > 0 && Math.max(x, Math.max(y, z)) < N - 1;
	}

	private static AdaptiveEMSegmentation segment(float[][][][] img) {
		// Atlas threshold 20 lies midway between the plateaus 10 and 30.
		return AdaptiveEMExample.segment(img, AdaptiveEMExample.thresholdAtlas(img[0], new float[] {20}), 20);
	}

	@Test
	public void convergesAndClassifiesEachHalfWithPartialMask() {
		AdaptiveEMSegmentation em = segment(volume(1));
		assertEquals(10f, em.getCentroids()[0][0], 0.5f);
		assertEquals(30f, em.getCentroids()[0][1], 0.5f);
		byte[][][] cls = em.exportClassification();
		// Must return a positive value.
		assertTrue(em.updateClassificationFromLabels() > 0);
		for (int x = 0; x < N; x++)
			for (int y = 0; y < N; y++)
				for (int z = 0; z < N; z++) {
					// Border voxels must be 0, x 1..3 class 1 and x 4..6 class 2, in both the
					// exported and the live classification.
					int expected = !inside(x, y, z) ? 0 : x < 4 ? 1 : 2;
					assertEquals(expected, cls[x][y][z]);
					assertEquals(expected, em.getClassification()[x][y][z]);
				}
	}

	@Test
	public void twoChannelCovariancesMatchTheData() {
		float[][][][] img = volume(2);
		AdaptiveEMSegmentation em = segment(img);
		for (int t = 0; t < 2; t++) {
			double[] mean = new double[2];
			double[][] cov = new double[2][2];
			int n = 0;
			// Class t covers x 1..3 for t = 0 and x 4..6 for t = 1: 3 × 6 × 6 = 108 voxels each.
			for (int x = 1 + 3 * t; x < 4 + 3 * t; x++)
				for (int y = 1; y < N - 1; y++)
					for (int z = 1; z < N - 1; z++, n++)
						for (int c = 0; c < 2; c++) mean[c] += img[c][x][y][z];
			for (int c = 0; c < 2; c++) mean[c] /= n;
			for (int x = 1 + 3 * t; x < 4 + 3 * t; x++)
				for (int y = 1; y < N - 1; y++)
					for (int z = 1; z < N - 1; z++)
						for (int i = 0; i < 2; i++)
							for (int j = 0; j < 2; j++) cov[i][j] += (img[i][x][y][z] - mean[i]) * (img[j][x][y][z] - mean[j]) / n;
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 2; j++) assertEquals(cov[i][j], em.getCovariance()[t][i][j], 0.02 * cov[1][1]);
		}
	}

	@Test
	public void aSecondSegmenterLeavesTheFirstItsSize() {
		AdaptiveEMSegmentation em = segment(volume(1));
		// A 4 x 4 x 4 segmenter built afterwards must leave the first one's size and classes
		// unchanged.
		segment(new float[1][4][4][4]);
		assertEquals(N, em.exportClassification().length);
		assertEquals(2, em.exportClassification()[N - 2][1][1]);
	}

	@Test
	public void oneClassLikelihoodAndEnergyAreTheGaussianLogLikelihood() {
		// A 6³ volume whose 4³ = 64 interior voxels are drawn around 20 with standard deviation 2;
		// an empty threshold list yields one class.
		float[][][][] img = new float[1][6][6][6];
		Random r = new Random(5);
		for (int x = 1; x < 5; x++)
			for (int y = 1; y < 5; y++)
				for (int z = 1; z < 5; z++) img[0][x][y][z] = 20 + 2 * (float) r.nextGaussian();
		AdaptiveEMSegmentation em = AdaptiveEMExample.segment(img, AdaptiveEMExample.thresholdAtlas(img[0], new float[0]), 1);
		// 64 voxels at their maximum-likelihood mean and variance
		double expected = -32 * (Math.log(2 * Math.PI * em.getCovariance()[0][0][0]) + 1);
		assertEquals(expected, em.computeMemberships()[0], 0.01);
		assertEquals(expected, em.computeEnergy(), 0.01);
	}

	@Test
	public void anObjectFillingTheVolumeIsClassifiedToItsFaces() {
		// No zero border here, so the face voxels must be classified by their x half as well.
		float[][][][] img = new float[1][N][N][N];
		Random r = new Random(7);
		for (int x = 0; x < N; x++)
			for (int y = 0; y < N; y++)
				for (int z = 0; z < N; z++) img[0][x][y][z] = (x < 4 ? 10 : 30) + (float) r.nextGaussian();
		byte[][][] cls = segment(img).exportClassification();
		for (int x = 0; x < N; x++)
			for (int y = 0; y < N; y++)
				for (int z = 0; z < N; z++) assertEquals(x < 4 ? 1 : 2, cls[x][y][z]);
	}

	@Test
	public void aHardAtlasGivesTheGaussianLogLikelihoodLessTheNeighbourPenalty() {
		float[][][][] img = volume(1);
		// Each voxel's shape is 1 for its own class and 0 for the other, and the template holds
		// the same labels.
		float[][][][] shapes = new float[2][N][N][N];
		byte[][][] template = new byte[N][N][N];
		for (int x = 0; x < N; x++)
			for (int y = 0; y < N; y++)
				for (int z = 0; z < N; z++) {
					shapes[x < 4 ? 0 : 1][x][y][z] = 1;
					template[x][y][z] = (byte) (x < 4 ? 1 : 2);
				}
		AdaptiveEMSegmentation em = AdaptiveEMExample.segment(img,
				new DemonToadDeformableAtlas(new String[] {"CorticalGM", "CerebralWM"}, new byte[] {1, 2}, template, shapes), 20);
		// 108 voxels a class at their maximum-likelihood mean and variance; the 72 voxels beside the
		// other class pay the penalty 0.3 / 6 / 2 each
		double expected = -72 * 0.025;
		// The 72 penalised voxels are the interior planes x = 3 and x = 4, at 36 each; each
		// class's 108 voxels add -108/2 = -54 times the log term.
		for (int t = 0; t < 2; t++) expected -= 54 * (Math.log(2 * Math.PI * em.getCovariance()[t][0][0]) + 1);
		assertEquals(expected, em.computeMemberships()[0], 0.01);
	}

	@Test
	public void duraRemovalOutputsFollowTheClasses() {
		// Channel 0 must be 255 on class-1 voxels, channel 1 and channel 2 on class-2 voxels, and
		// all three 0 elsewhere; channel 2 must match exactly.
		float[][][][] out = segment(volume(1)).generateDuraRemovalOutputs();
		for (int x = 0; x < N; x++)
			for (int y = 0; y < N; y++)
				for (int z = 0; z < N; z++) {
					boolean gm = inside(x, y, z) && x < 4, wm = inside(x, y, z) && x >= 4;
					assertEquals(gm ? 255f : 0f, out[0][x][y][z], 1f);
					assertEquals(wm ? 255f : 0f, out[1][x][y][z], 1f);
					assertEquals(wm ? 255f : 0f, out[2][x][y][z], 0f);
				}
	}
}
