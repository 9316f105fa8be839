/*
 * Segments multichannel 3D image volumes into atlas-defined classes with an
 * expectation-maximization loop over fuzzy memberships. The constructor allocates every per-voxel
 * array and builds a foreground mask of voxels that are positive in all channels, cleaned by a
 * 2.5D morphological operation. Callers then alternate computeAtlas, which fills atlas_prior and
 * the per-voxel prior shapes, with computeMemberships, which updates mems from a Gaussian
 * likelihood, the prior and a neighbour penalty and then refreshes segmentation. computeCentriods,
 * computeCovariance and computePriors re-estimate the class parameters from mems. mems, shapes,
 * centroid, covariance and mask are the shared state; results leave as label volumes mapped
 * through templateLabel.
 */
package edu.sellarel.rad.medic.methods;

import edu.sellarel.rad.medic.utilities.MedicUtilPublic;
import edu.sellarel.rad.medic.utilities.Numerics;
import edu.sellarel.rad.medic.utilities.PowerTable;

import gov.nih.mipav.model.algorithms.AlgorithmMorphology25D;
import gov.nih.mipav.model.algorithms.filters.AlgorithmGaussianBlurSep;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.model.structures.ModelStorageBase;
import gov.nih.mipav.view.ViewJProgressBar;
import gov.nih.mipav.view.ViewUserInterface;

public class AdaptiveEMSegmentation {

	private static final float PI = (float) Math.PI;

	/**
	 * Natural log of 2 PI, used as the constant term of the Gaussian log-normalizer in
	 * computeMemberships and computeEnergy.
	 */
	private static final float Log2PI = (float)Math.log(2 * PI);

	/**
	 * Written into segmentation by updateSegmentation for voxels whose largest membership is not
	 * positive, such as every voxel outside the mask.
	 */
	private static final byte EMPTY = -1;

	/**
	 * Input intensities indexed [channel][x][y][z]; only read, except that cleanUp and finalize
	 * drop the reference.
	 */
	private float[][][][] images;

	/**
	 * Foreground voxels; membership, centroid, covariance and prior computations skip voxels where
	 * this is false.
	 */
	private boolean[][][] mask;

	/**
	 * Fuzzy memberships indexed [x][y][z][class]; after computeMemberships each masked voxel sums
	 * to about 1 and unmasked voxels are 0.
	 */
	private float[][][][] mems;

	/**
	 * Output label volume holding template labels rather than class indices.
	 */
	private byte[][][] classification;

	/**
	 * Class means indexed [channel][class].
	 */
	private float[][] centroid;

	/**
	 * Class covariance matrices indexed [class][channel][channel]; computeMemberships inverts each
	 * one on every call.
	 */
	private float[][][] covariance;

	/**
	 * Global class weights, used as the prior in place of shapes when the mode is neither "Atlas"
	 * nor starts with "Adaptive".
	 */
	private float[] mixingCoef; /*mixingCoef[classes]*/

	private double[][][][] logOdds;

	private double[][][] sumofOdds;

	private float[][] gauss_coefficients;

	private PowerTable[] powers;

	/**
	 * Isotropic voxel size given to the blur images, so gaussianKernelSize acts as a standard
	 * deviation in the same units.
	 */
	private float res = 1f;

	private int nx;

	private int ny;

	private int nz;

	private int nc;

	private int classes;

	/**
	 * Maps a class index to the byte label written into classification outputs.
	 */
	private byte[] templateLabel;

	private float[] Ihigh;

	/**
	 * Only displayCentroids reads this, multiplying each centroid by its channel's scale.
	 */
	private float[] Iscale;

	/**
	 * Compared against "Equal", "Class dependent", "Atlas" and prefixes or names beginning with
	 * "Adaptive" ("Adaptive-sigmoid", "Adaptive-posterior") to choose how priors are formed.
	 */
	private String mixing_coefficients_type;

	/**
	 * Returned as the third element of computeMemberships' result; it stays 0 unless the log-sum
	 * value is recomputed.
	 */
	private double Z;

	/**
	 * Stored after dividing by 6 and by the class count, because the penalty sums memberships over
	 * six neighbours and up to classes-1 other classes; for example 0.6 with 5 classes gives 0.02.
	 */
	private float smoothing;

	/**
	 * Per-class prior volumes indexed [class][x][y][z] that computeMemberships multiplies into
	 * memberships in atlas and adaptive modes.
	 */
	private float[][][][] shapes;

	/**
	 * Atlas probabilities after deformation, normalized to sum to 1 per masked voxel by
	 * computeAtlas.
	 */
	private float[][][][] atlas_prior;

	/**
	 * Class index of the largest membership per voxel, or EMPTY.
	 */
	private byte[][][] segmentation;

	/**
	 * Standard deviation of the Gaussian blur used to build image_priors.
	 */
	private float gaussianKernelSize = 0.2f;

	private DemonToadDeformableAtlas atlas;

	/**
	 * Blurred memberships, renormalized to sum to 1 per masked voxel by computeImagePriors.
	 */
	private float[][][][] image_priors;

	private boolean useField;

	/**
	 * Optional multiplicative correction per channel; once useField is true every channel's entry
	 * is read, so all channels must have been added.
	 */
	private float[][][][] field;

	/**
	 * Blend weight between atlas and data priors; with 0.5, an atlas prior of 0.8 and an image
	 * prior of 0.2 give a shape of 0.5.
	 */
	private float adaptationWeight = 0.5f;

	private boolean isWorking;

	private boolean isCompleted;

	/**
	 * When true, computeAtlas blends atlas priors with data-derived priors and computeEnergy adds
	 * the blend term.
	 */
	private boolean updateShape = false;

	ViewUserInterface UI;

	ViewJProgressBar progressBar;

	static final boolean debug = false;

	static final boolean verbose = true;

	/**
	 * Allocates all working arrays from the atlas class count and sets identity covariances, unit
	 * scales, zero centroids and an empty segmentation. On OutOfMemoryError it returns early with
	 * isWorking false and some arrays left null, so callers must check isWorking() before use.
	 */
	public AdaptiveEMSegmentation(float[][][][] images, DemonToadDeformableAtlas atlas, int nx, int ny, int nz, int nc, float res, float smoothing, float atlas_fraction, float gaussianKernelSize, String mixing_coefficients_type, ViewUserInterface UI, ViewJProgressBar progressBar) {

		this.images = images;
		this.atlas = atlas;
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.nc = nc;
		this.res = res;
		this.classes = this.atlas.getNumber();
		this.templateLabel = this.atlas.getLabels();
		// For example, smoothing 0.6 with 5 classes becomes 0.6 / 6 / 5 = 0.02.
		this.smoothing = smoothing / 6 / classes;
		this.gaussianKernelSize = gaussianKernelSize;
		this.mixing_coefficients_type = mixing_coefficients_type;
		this.UI = UI;
		this.progressBar = progressBar;
		this.useField = false;

		field = new float[nc][][][];

		// A null entry means that channel has no correction; addInhomogeneityCorrection replaces
		// it.
		for(int c = 0; c < nc; c++)
			field[c] = null;

		try {

			logOdds = new double[classes][nx][ny][nz];
			sumofOdds = new double[nx][ny][nz];
			mask = new boolean[nx][ny][nz];

			mems = new float[nx][ny][nz][classes];

			classification = new byte[nx][ny][nz];
			Ihigh = new float[nc];
			Iscale = new float[nc];
			centroid = new float[nc][classes];
			covariance = new float[classes][nc][nc];

			mixingCoef = new float[classes];

			image_priors = new float[classes][nx][ny][nz];
			shapes = new float[classes][nx][ny][nz];

			atlas_prior = new float[classes][nx][ny][nz];

			segmentation = new byte[nx][ny][nz];
		}
		catch (OutOfMemoryError oome) {

			isWorking = false;
			finalize();
			System.out.println(oome.getMessage());
			return;
		}

		isWorking = true;

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					segmentation[x][y][z] = EMPTY;

					for (byte t = 0; t < classes; t++)
						mems[x][y][z][t] = 0.0f;
				}

		for (int c = 0; c < nc; c++) {

			for (int t = 0; t < classes; t++)
				centroid[c][t] = 0.0f;

			Ihigh[c] = 1.0f;
			Iscale[c] = 1.0f;
		}

		// Identity matrices give every class a determinant of 1 and an invertible covariance
		// before the first computeCovariance.
		for (int t = 0; t < classes; t++)
			for (int c1 = 0; c1 < nc; c1++)
				for (int c2 = 0; c2 < nc; c2++)
					if (c1 == c2)
						covariance[t][c1][c2] = 1.0f;
					else
						covariance[t][c1][c2] = 0.0f;

		// A voxel enters the mask only if every channel is strictly positive; with two channels
		// valued 3 and 0 it stays out.
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					mask[x][y][z] = true;

					for (int c = 0; c < nc; c++)
						mask[x][y][z] = mask[x][y][z] && (this.images[c][x][y][z] > 0.0f);
				}

		// clean up the mask with a 2.5D morphological operation
		ModelImage maskImage = new ModelImage(ModelStorageBase.BOOLEAN, new int[]{nx, ny, nz}, "lesions");

		// Copies the mask into a boolean image so the MIPAV morphology algorithm can process it.
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++)
					if (mask[x][y][z])
						maskImage.set(x, y, z, true);
					else
						maskImage.set(x, y, z, false);

		// Runs a 2.5D morphological operation on the mask image; the code then reads the result
		// back from that same image.
		AlgorithmMorphology25D morph25d = new AlgorithmMorphology25D(maskImage, 1, 1f, 13, 1, 1, 1, 1, true);

		morph25d.runAlgorithm();

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++)
					if (maskImage.getBoolean(x, y, z)) 
						mask[x][y][z] = true;
					else
						mask[x][y][z] = false;

		morph25d.finalize();
		morph25d = null;
		maskImage.disposeLocal();
		maskImage = null;
	}

	/**
	 * Drops the main arrays; it is called from the constructor's out-of-memory path, and any later
	 * call that reads these arrays will fail.
	 */
	public void finalize() {
		images = null;
		mems = null;
		centroid = null;
		covariance = null;      
	}

	/**
	 * Releases the input images; call only after the last step that reads intensities, such as
	 * computeMemberships or computeCentriods.
	 */
	public final void cleanUp() {
		images = null;
		System.gc();
	}

	/**
	 * Returns the live centroid row of channel c, indexed by class, not a copy, so
	 * callers' changes affect later iterations.
	 */
	public final float [] getCentroids(final int c) {
		return centroid[c];
	}

	public final float [][] getCentroids() {
		return centroid;
	}

	/**
	 * Stores the caller's array itself; it must be indexed [channel][class].
	 */
	public final void setCentroids(float[][] centroids) {
		this.centroid = centroids;
	}
	public final void updateShape() {
		this.updateShape = true;
	}
	public final void noUpdateShape() {
		this.updateShape = false;
	}

	public final float[][][][] getMemberships() {
		return mems;
	}

	/**
	 * Copies values into the existing mems array, so the input must be at least
	 * [nx][ny][nz][classes] in size.
	 */
	public final void setMemberships(float[][][][] mems) {

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++)
					for (int t = 0; t < classes; t++)
						this.mems[x][y][z][t] = mems[x][y][z][t];
	}

	public final byte[][][] getSegmentation() {
		return segmentation;
	}

	public final void setmixingCoef(float[] mixingCoef) {
		this.mixingCoef = mixingCoef;
	}

	/**
	 * Uniform weights, for example 0.25 each with four classes.
	 */
	public final void initializePriors() {

		for (int t = 0; t < classes; t++)
			mixingCoef[t] = 1.0f / classes;
	}

	public final void setCovariance(float[][][] covariance) {
		this.covariance = covariance;
	}

	public final void setCovariance(float[][] covariance_t, int t) {
		this.covariance[t] = covariance_t;
	}

	/**
	 * Sets diagonal covariances from per-channel, per-class values.
	 * @param covariance values indexed [channel][class]
	 */
	public final void setDiagCovariance(float[][] covariance) {

		for (int t = 0; t < classes; t++)
			for (int c = 0; c < nc; c++)
				for (int c2 = 0; c2 < nc; c2++)
					if (c == c2)
						this.covariance[t][c][c2] = covariance[c][t];
					else
						this.covariance[t][c][c2] = 0.0f;
	}

	public final float[][][] getCovariance() {
		return covariance;
	}

	public final byte[][][] getClassification() {
		return classification;
	}

	/**
	 * 
	 * @param Ihigh
	 */
	public final void setIntensityMax(float[] Ihigh) {
		this.Ihigh = Ihigh;		
	}

	/**
	 * 
	 * @param Iscale
	 */
	public final void setIntensityScale(float[] Iscale) {
		this.Iscale = Iscale;		
	}

	/**
	 * Replaces classification with the atlas template array itself rather than a copy.
	 */
	public final void resetClassification() {		
		this.classification = atlas.getTemplate();
	}

	/**
	 * Setting useField here makes every later step read field for all channels.
	 */
	public final void addInhomogeneityCorrection(final float[][][] field, int c) {

		this.field[c] = field;
		this.useField = true;
	}

	public final boolean isWorking() {
		return this.isWorking;
	}

	public final boolean isCompleted() {
		return this.isCompleted;
	}

	public final float[][][][] getImagePriors() {
		return this.image_priors;
	}

	public final float[][][][] getAtlasPriors() {
		return this.atlas_prior;
	}

	/**
	 * Deep copy of the image priors; getImagePriors returns the live array instead.
	 */
	public final float[][][][] exportImagePriors() {

		float[][][][] imagePriors = new float[classes][nx][ny][nz];

		for (int s = 0; s < classes; s++)
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++)
						imagePriors[s][x][y][z] = this.image_priors[s][x][y][z];

		return imagePriors;
	}

	/**
	 * Returns the live shapes array; after computeAtlas with no blending this is the same array as
	 * atlas_prior.
	 */
	public float[][][][] getNewPriors() {
		return shapes;
	}

	public float[][][][] exportNewPriors() {

		float[][][][] shapes_2 = new float[classes][nx][ny][nz];

		for (int s = 0; s < classes; s++)
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++)
						shapes_2[s][x][y][z] = this.shapes[s][x][y][z];

		return shapes_2;
	}

	/**
	 * Copies the prior volume of one class s.
	 */
	public float[][][] exportNewPriors(int s) {

		float[][][] shapes_2 = new float[nx][ny][nz];

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++)
					shapes_2[x][y][z] = this.shapes[s][x][y][z];

		return shapes_2;
	}

	/**
	 * Builds data-driven priors by Gaussian-blurring each class's membership volume and
	 * renormalizing per masked voxel.
	 */
	private void computeImagePriors() {

		System.out.println("Computing Image priors...");

		AlgorithmGaussianBlurSep gaussAlgo = null;

		// Smoothing std deviations, in mm
		float[] sigmas = new float[]{gaussianKernelSize, gaussianKernelSize, gaussianKernelSize};

		ModelImage gaussImage = new ModelImage(ModelStorageBase.FLOAT, new int[]{nx, ny, nz}, "posterior");

		// Set the ModelImage's resolutions to res mm isotropic
		gaussImage.setResolutions(0, new float[]{res, res, res});

		long timer = System.currentTimeMillis();

		for (int s = 0; s < classes; s++) {

			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++)
						gaussImage.set(x, y, z, mems[x][y][z][s]);

			// A fresh blur is built per class over the shared gaussImage, which is refilled before
			// each run.
			gaussAlgo = new AlgorithmGaussianBlurSep(gaussImage, sigmas, true, false);

			// Execute the algorithm
			gaussAlgo.runAlgorithm();

			// The result buffer is flat with x fastest, so voxel (x,y,z) sits at x + y*nx +
			// z*nx*ny.
			float [] smoothed_array = gaussAlgo.getResultBuffer();     		

			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++)
						image_priors[s][x][y][z] = smoothed_array[x + y * nx + z * (nx * ny)];
		}

		timer = System.currentTimeMillis();


		// Normalizes only masked voxels; for example blurred values 0.3 and 0.1 total 0.4 and
		// become 0.75 and 0.25, while a total of 0 leaves all classes at 0.
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++)
					if (mask[x][y][z]) {

						float total = 0.0f;

						for (int s = 0; s < classes; s++)
							total += image_priors[s][x][y][z];

						if (total != 0)
							for (int s = 0; s < classes; s++) 
								image_priors[s][x][y][z] = image_priors[s][x][y][z] / total;
						else
							for (int s = 0; s < classes; s++) 
								image_priors[s][x][y][z] = 0;
					}

		gaussAlgo.finalize();
		gaussAlgo = null;
		gaussImage.disposeLocal();
		gaussImage = null;
	}

	private final void logOddsSmoothing() {

		double[][][][] logOdds_1 = new double[classes][nx][ny][nz];

		/** minimum value added to avoid taking the log of zero */
		double epsilonLow = 0.000001;

		double myLog_eLow = Math.log(epsilonLow);		

		for (int s = 0; s < classes; s++)
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++) {
						logOdds_1[s][x][y][z] = Math.log(shapes[s][x][y][z] + epsilonLow);
						sumofOdds[x][y][z] = 0.0;
					}

		System.out.println("\n Computing Log Odds...");

		AlgorithmGaussianBlurSep gaussAlgo = null;

		// Smoothing std deviations, in mm
		float[] sigmas = new float[]{gaussianKernelSize, gaussianKernelSize, gaussianKernelSize};

		ModelImage gaussImage = new ModelImage(ModelStorageBase.DOUBLE, new int[]{nx, ny, nz}, "posterior");

		// Set the ModelImage's resolutions to res mm isotropic
		gaussImage.setResolutions(0, new float[]{res, res, res});

		long tkey = System.currentTimeMillis();

		for (int s = 0; s < classes; s++) {

			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++)

						gaussImage.set(x, y, z, logOdds_1[s][x][y][z]);

			gaussAlgo = new AlgorithmGaussianBlurSep(gaussImage, sigmas, true, false);

			// Execute the algorithm
			gaussAlgo.runAlgorithm();

			float [] smoothed_array = gaussAlgo.getResultBuffer();     		

			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++)
						if (mask[x][y][z] && (smoothed_array[x + y * nx + z * (nx * ny)] != myLog_eLow)) {

							logOdds[s][x][y][z] = Math.exp(smoothed_array[x + y * nx + z * (nx * ny)]);

							sumofOdds[x][y][z] += logOdds[s][x][y][z];
						}
						else
							logOdds[s][x][y][z] = 0.0;				                
		}

		double Z_new = 0;

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					if (mask[x][y][z] && (sumofOdds[x][y][z] != 0)) {

						for (int s = 0; s < classes; s++) {

							shapes[s][x][y][z] = (float)(logOdds[s][x][y][z] / sumofOdds[x][y][z]);
						}

						Z_new += Math.log(sumofOdds[x][y][z]);
					}
				}

		MedicUtilPublic.displayMessage("Z : " + Z + " --> " + Z_new);

		if (Z != 0.0)
			MedicUtilPublic.displayMessage("  % = " + Math.abs(Z - Z_new) / Z);

		Z = Z_new;

		gaussImage.disposeLocal();
		gaussImage = null;
		logOdds_1 = null;
		gaussAlgo.finalize();
		gaussAlgo = null;

		System.gc();

		System.out.println("Log Odss smoothing time: " + (System.currentTimeMillis() - tkey) / 1000 + " seconds");
	}

	private void newtonSolver() {

		double eps = 0.000001;

		int [] d ={this.gauss_coefficients[0].length, this.gauss_coefficients[1].length, this.gauss_coefficients[2].length};

		int [] r = {this.gauss_coefficients[0].length / 2, this.gauss_coefficients[1].length / 2, this.gauss_coefficients[2].length / 2 };

		int x_min, x_max, y_min, y_max, z_min, z_max; // kernel extent clipped to the image
		int kx0, ky0, kz0; // first kernel index inside the image
		int xi, yi, zi;

		float[] shape = new float[classes];

		System.out.println("Performing minimaztion...");
		long tkey = System.currentTimeMillis();

		for (int x = 0; x < nx; x++) {

			System.out.print(x + " ");

			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					if (mask[x][y][z]) {

						for (int t = 0; t < classes; t++)
							shape[t] = shapes[t][x][y][z];

						kx0 = 0;
						ky0 = 0;
						kz0 = 0;

						x_min = x - r[0];
						x_max = x_min + d[0];
						if (x_min < 0) { kx0 -= x_min; x_min = 0; }
						if (x_max > nx) x_max = nx;

						y_min = y - r[1];
						y_max = y_min + d[1];
						if (y_min < 0) { ky0 -= y_min; y_min = 0; }
						if (y_max > ny) y_max = ny;

						z_min = z - r[2];
						z_max = z_min + d[2];
						if (z_min < 0) { kz0 -= z_min; z_min = 0; }
						if (z_max > nz) z_max = nz;

						double[] nm = new double[classes];
						double dn = 1;
						int iter = 0;
						double w = 0;

						xi = 0;
						yi = 0;
						zi = 0;

						double dif = 1;

						while (dif > 0.001) {

							dn = 0.0;

							for (int t = 0; t < classes; t++) {

								xi = kx0;
								yi = ky0;
								zi = kz0;

								w = 0.0;

								nm[t] = (image_priors[t][x][y][z] + atlas_prior[t][x][y][z]) / (shape[t] + eps);

								double lnst = Math.log(shape[t] + eps);

								for (int x1 = x_min; x1 < x_max; x1++) {

									for (int y1 = y_min; y1 < y_max; y1++) {

										for (int z1 = z_min; z1 < z_max; z1++) {
											// Get the multiplicative kernel coefficient
											float k1 = (gauss_coefficients[0][xi] * gauss_coefficients[1][yi] * gauss_coefficients[2][zi]);
											double omega = logOdds[t][x1][y1][z1] / (powers[xi].lookup(shapes[t][x][y][z]) * powers[yi].lookup(shapes[t][x][y][z]) * powers[zi].lookup(shapes[t][x][y][z]));

											for (int s = 0; s < classes; s++) {

												if (s != t)
													w += logOdds[s][x1][y1][z1];
											}

											double power1 = powers[xi].lookup(shape[t], this.gauss_coefficients[0][xi]) * powers[yi].lookup(shape[t], this.gauss_coefficients[1][yi]) * powers[zi].lookup(shape[t], this.gauss_coefficients[2][zi]);
											w += omega * power1;
											nm[t] += k1 * omega * power1 / (shape[t] + eps) / w;
											zi++;
										}
										zi = kz0;
										yi++;
									}
									yi = ky0;
									xi++;
								}

								nm[t] *= shape[t];

								dn += nm[t];
							}

							dif = -1.0;

							for (int t = 0; t < classes; t++) {

								if (dn != 0) {

									if (Math.abs(shape[t] - nm[t] / dn) > dif)
										dif = Math.abs(shape[t] - nm[t] / dn);

									shape[t] = (float)((nm[t] / dn));
								}
							}

							iter++;
						}

						for (int t = 0; t < classes; t++)
							shapes[t][x][y][z] = shape[t];

					}
				}
		}

		System.out.println("Done in " + (System.currentTimeMillis() - tkey) / 1000 + " seconds");
	}

	/**
	 * E-step: inverts each covariance, then for each masked voxel sets every class membership to
	 * exp(-U) times the prior over the square root of the determinant, normalizes them, and
	 * refreshes segmentation. Returns {likelihood sum, largest membership change, Z}.
	 */
	public final float [] computeMemberships() {

		float [] bc = new float[classes];
		float lik = 0.0f;
		float dif;
		float [] mem_old = new float[classes];
		float eps = 0.0f;
		float diff = 0;
		float[][][] covariance_i = new float[classes][nc][nc];
		float[] detCov = new float[classes];

		for (int t = 0; t < classes; t++) {

			// The value returned by invertMatrix, made positive, serves as the covariance
			// determinant for both the normalizer and the membership scale.
			detCov[t] = Math.abs(Numerics.invertMatrix(covariance[t], covariance_i[t], nc));
		}

		float quad_form_mahalan = 0.0f;
		float alpha = 0.0f;

		long tkey = System.currentTimeMillis();

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					if (mask[x][y][z]) {

						// Starting at 1.0e-30 keeps the normalizing division finite, so a voxel
						// where every class was skipped ends with all memberships 0.
						float sum = 1.0e-30f;

						for (int t = 0; t < classes; t++) {

							// Keeps the previous membership for the likelihood term and the
							// convergence measure.
							mem_old[t] = mems[x][y][z][t];

							// In atlas and adaptive modes the log prior comes from the per-voxel
							// shape; otherwise it comes from the global mixing weight.
							if (mixing_coefficients_type.equals("Atlas") || mixing_coefficients_type.startsWith("Adaptive"))
								if (shapes[t][x][y][z] != 0)
									bc[t] = (float)(-(nc / 2.0f) * Log2PI - 0.5 * Math.log(detCov[t]) + Math.log(shapes[t][x][y][z]));
								else
									bc[t] = 0.0f;
							else
								bc[t] = (float)(-(nc / 2.0f) * Log2PI - 0.5 * Math.log(detCov[t]) + Math.log(mixingCoef[t]));

							// Equal and Class dependent modes evaluate every class; other modes
							// evaluate only classes with a positive shape, and the rest get
							// membership 0.
							if (mixing_coefficients_type.equals("Equal") || mixing_coefficients_type.equals("Class dependent") | (shapes[t][x][y][z] > 0)) {

								quad_form_mahalan = 0;

								// Computes the Mahalanobis form (I - mu)^T Sigma^-1 (I - mu); with
								// one channel, variance 4, intensity 10 and centroid 6, the
								// inverse is 0.25, alpha is 1, the form is 4 and U is 2.
								for (int c1 = 0; c1 < nc; c1++) {

									alpha = 0;

									for (int c2 = 0; c2 < nc; c2++)

										if (useField)
											alpha += covariance_i[t][c1][c2] * (field[c2][x][y][z] * images[c2][x][y][z] - centroid[c2][t]);
										else
											alpha += covariance_i[t][c1][c2] * (images[c2][x][y][z] - centroid[c2][t]);

									if (useField)
										quad_form_mahalan += alpha * (field[c1][x][y][z] * images[c1][x][y][z] - centroid[c1][t]);
									else
										quad_form_mahalan += alpha * (images[c1][x][y][z] - centroid[c1][t]);
								}

								float U = quad_form_mahalan / 2;

								// penalty from the other classes' memberships in the six neighbours
								// (those inside the volume)
								if ((smoothing > 0) && mask[x][y][z]) {

									float m = 0f;

									for (int s = 0; s < classes; s++) {
										if (s != t && x < nx - 1) {
											m = m + mems[x + 1][y][z][s];
										}
									}
									for (int s = 0; s < classes; s++) {
										if (s != t && x > 0) {
											m = m + mems[x - 1][y][z][s];
										}
									}
									for (int s = 0; s < classes; s++) {
										if (s != t && y < ny - 1) {
											m = m + mems[x][y + 1][z][s];
										}
									}
									for (int s = 0; s < classes; s++) {
										if (s != t && y > 0) {
											m = m + mems[x][y - 1][z][s];
										}
									}
									for (int s = 0; s < classes; s++) {
										if (s != t && z < nz - 1) {
											m = m + mems[x][y][z + 1][s];
										}
									}
									for (int s = 0; s < classes; s++) {
										if (s != t && z > 0) {
											m = m + mems[x][y][z - 1][s];
										}
									}

									U += smoothing * m;
								}

								bc[t] -= U;

								// For example, unnormalized values 0.2 and 0.6 for two classes
								// become 0.25 and 0.75 after the division below.
								if (mixing_coefficients_type.equals("Atlas") || mixing_coefficients_type.startsWith("Adaptive"))
									mems[x][y][z][t] = (float)(Math.exp(-U) * shapes[t][x][y][z] / Math.sqrt(detCov[t]));
								else
									mems[x][y][z][t] = (float)(Math.exp(-U) * mixingCoef[t] / Math.sqrt(detCov[t]));

								sum = sum + mems[x][y][z][t];
							}
							else {

								mems[x][y][z][t] = 0.0f;
							}
						}

						if (sum > 0)                                      
							for (int t = 0; t < classes; t++) 
								mems[x][y][z][t] = mems[x][y][z][t] / sum;
						else 
							for (int t = 0; t < classes; t++) 
								mems[x][y][z][t] = 0.0f;

						for (int t = 0; t < classes; t++) {

							// Accumulates the log-normalizer plus log-prior and the
							// membership-weighted log membership (0 where the previous membership
							// is 0), adding the sigmoid blend term when that mode is active.
							lik += (bc[t] + (mem_old[t] != 0 ? Math.log(mems[x][y][z][t]) * mem_old[t] : 0));

							if (mixing_coefficients_type.equals("Adaptive-sigmoid")) {

								if (atlas_prior[t][x][y][z] != 0 & image_priors[t][x][y][z] != 0)
									lik += (atlas_prior[t][x][y][z] * Math.log((1 - adaptationWeight) * atlas_prior[t][x][y][z] + adaptationWeight * image_priors[t][x][y][z]));
							}

							// The largest absolute membership change over all voxels and classes
							// is the convergence measure returned as the second element.
							dif = Math.abs(mems[x][y][z][t] - mem_old[t]);

							if (dif > diff)
								diff = dif;
						}
					}
					else {

						for (int t = 0; t < classes; t++)
							mems[x][y][z][t] = 0.0f;
					}
				}

		MedicUtilPublic.displayMessage("Max membership change: " + diff + "\n");

		covariance_i = null;

		// Keeps segmentation in step with the new memberships before returning.
		updateSegmentation();

		return new float[]{lik, diff, (float)Z};
	}

	/**
	 * Sums, over masked voxels and classes with a positive shape, the membership times log shape
	 * plus the Gaussian log-density of channel 0 only, using the square root of each class's first
	 * diagonal covariance entry as its standard deviation.
	 */
	public float computeEnergy() {

		float E = 0;
		float[] std = new float[classes];

		for (int t = 0; t < classes; t++)
			std[t] = (float)Math.sqrt(covariance[t][0][0]);

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					if (mask[x][y][z])
						for (int t = 0; t < classes; t++) {

							if (shapes[t][x][y][z] != 0) 

								E += (float)(mems[x][y][z][t] * (Math.log(shapes[t][x][y][z]) - 0.5 * Log2PI - 
										Math.log(std[t]) - (images[0][x][y][z] - centroid[0][t]) * (images[0][x][y][z] - centroid[0][t]) / (2.0f * std[t] * std[t])));

							// Adds the adaptive prior term only when shape updating is on, using
							// image priors for "Adaptive-sigmoid" and memberships for
							// "Adaptive-posterior".
							if (updateShape && mixing_coefficients_type.equals("Adaptive-sigmoid")) {

								if (atlas_prior[t][x][y][z] != 0 && image_priors[t][x][y][z] != 0)
									E += (atlas_prior[t][x][y][z] * Math.log((1 - adaptationWeight) * atlas_prior[t][x][y][z] + adaptationWeight * image_priors[t][x][y][z]));
							}
							else if (updateShape && mixing_coefficients_type.equals("Adaptive-posterior")) {

								if (atlas_prior[t][x][y][z] != 0) 
									E += (atlas_prior[t][x][y][z] * Math.log((1 - adaptationWeight) * atlas_prior[t][x][y][z] + adaptationWeight * mems[x][y][z][t]));
							}
						}
				}

		return E;
	}

	/**
	 * Only runs in atlas and adaptive modes: deforms the atlas, normalizes its priors per masked
	 * voxel, then sets shapes by blending, or to atlas_prior directly when no blending applies.
	 * Other modes leave all priors unchanged.
	 */
	public void computeAtlas() {

		if (mixing_coefficients_type.equals("Atlas") || mixing_coefficients_type.startsWith("Adaptive")) {

			// The transform must be precomputed before generateTransformedShapes returns volumes
			// in image space.
			this.atlas.precomputeTransformMatrix(1.0f);
			this.atlas_prior = this.atlas.generateTransformedShapes();

			// For example atlas values 0.2 and 0.2 at a voxel become 0.5 and 0.5; unmasked voxels
			// and voxels with total 0 get 0 for every class.
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++) {

						if (mask[x][y][z]) {

							float sum = 0.0f;

							for (int t = 0; t < classes; t++) 
								sum += atlas_prior[t][x][y][z];

							if (sum != 0)								                                                    
								for (int t = 0; t < classes; t++)
									atlas_prior[t][x][y][z] = atlas_prior[t][x][y][z] / sum;
							else
								for (int t = 0; t < classes; t++)
									atlas_prior[t][x][y][z] = 0;
						}
						else
							for (int t = 0; t < classes; t++)
								atlas_prior[t][x][y][z] = 0.0f;
					}

			if (updateShape && mixing_coefficients_type.equals("Adaptive-sigmoid")) { 

				MedicUtilPublic.displayMessage("Updating atlases by sigmoid...");

				// Blurs the current memberships into image_priors, so computeMemberships must have
				// run for this blend to use data.
				computeImagePriors();

				for (int t = 0; t < classes; t++)
					for (int x = 0; x < nx; x++)
						for (int y = 0; y < ny; y++)
							for (int z = 0; z < nz; z++) {
								if (mask[x][y][z])
									shapes[t][x][y][z] = (1 - adaptationWeight) * atlas_prior[t][x][y][z] + adaptationWeight * image_priors[t][x][y][z];
								else
									shapes[t][x][y][z] = 0.0f;
							}

				if (false)
					logOddsSmoothing();

				MedicUtilPublic.displayMessage("Done!\n");
			}
			else if (updateShape && mixing_coefficients_type.equals("Adaptive-posterior")) {

				MedicUtilPublic.displayMessage("Updating atlases by posteriors...");

				// Blends atlas priors directly with current memberships without blurring them.
				for (int t = 0; t < classes; t++)
					for (int x = 0; x < nx; x++)
						for (int y = 0; y < ny; y++)
							for (int z = 0; z < nz; z++) {
								if (mask[x][y][z])
									shapes[t][x][y][z] = (1 - adaptationWeight) * atlas_prior[t][x][y][z] + adaptationWeight * mems[x][y][z][t];
								else
									shapes[t][x][y][z] = 0.0f;
							}

				MedicUtilPublic.displayMessage("Done!\n");
			}
			else	
				shapes = atlas_prior;
		}
	}

	/**
	 * M-step for global weights: uniform in "Equal" mode, otherwise each class's mean membership
	 * over masked voxels, e.g. a summed membership of 250 over 1000 masked voxels gives 0.25.
	 */
	public final void computePriors() {

		if (mixing_coefficients_type.equals("Equal"))
			for (int t = 0; t < classes; t++)
				mixingCoef[t] = 1.0f / classes;
		else {

			for (int t = 0; t < classes; t++) {

				mixingCoef[t] = 0.0f;
				float count = 0.0f;

				for (int x = 0; x < nx; x++)
					for (int y = 0; y < ny; y++)
						for (int z = 0; z < nz; z++)
							if (mask[x][y][z]) {
								count = count + 1.0f;
								mixingCoef[t] = mixingCoef[t] + mems[x][y][z][t];
							}

				if (count != 0)
					mixingCoef[t] = mixingCoef[t] / count;
				else
					System.out.println("Error computing mixing coefficients");
			}
		}
	}

	/**
	 * M-step for means: each centroid is the membership-weighted mean of the (corrected) intensity
	 * over masked voxels. For example memberships 1 and 0.5 at intensities 10 and 20 give (10 +
	 * 10) / 1.5 = 13.33.
	 */
	public final void computeCentriods() {

		float memsum;
		float sum;

		for (int c = 0; c < nc; c++)
			for (int t = 0; t < classes; t++) {

				memsum = 0.0f;
				sum = 0.0f;

				for (int x = 0; x < nx; x++)
					for (int y = 0; y < ny; y++)
						for (int z = 0; z < nz; z++) {

							if (mask[x][y][z]) {

								if (useField)
									sum += (mems[x][y][z][t] * field[c][x][y][z] * images[c][x][y][z]);
								else
									sum += (mems[x][y][z][t] * images[c][x][y][z]);

								memsum += mems[x][y][z][t];
							}
						}

				// A class with no membership anywhere keeps its previous centroid.
				if (memsum != 0)
					centroid[c][t] = sum / memsum;
			}
	}

	/**
	 * Returns per-channel, per-class standard deviations indexed [channel][class], weighting
	 * squared deviations by squared memberships over every voxel, masked or not; the covariance
	 * field is not changed. For example weights 1 and 0.25 with deviations 2 and 4 give sqrt(8 /
	 * 1.25) = 2.53.
	 */
	public final float [][] computeDiagonalCovariances() {

		float[][] stdevList = new float[nc][classes];

		for (int c = 0; c < nc; c++) {

			for (int t = 0; t < classes; t++) {

				float meme = 0.0f;
				float mem = 0.0f;

				for (int x = 0; x < nx; x++) 
					for (int y = 0; y < ny; y++) 
						for (int z = 0; z < nz; z++) {
							float membership = mems[x][y][z][t];
							float delta;

							if (useField)
								delta = (field[c][x][y][z] * images[c][x][y][z] - centroid[c][t]);
							else
								delta = images[c][x][y][z] - centroid[c][t];

							// The 1.0e-30 added to each weight keeps mem above 0 whenever the
							// image has voxels.
							meme += (membership * membership + 1.0e-30f) * delta * delta;
							mem += membership * membership + 1.0e-30f;
						}

				if (mem > 0.0)
					stdevList[c][t] = (float)Math.sqrt(meme / mem);
				else
					stdevList[c][t] = 0.0f;
			}
		}

		return stdevList;
	}

	/**
	 * Recomputes each class matrix in place from membership-weighted centred products of the
	 * (corrected) intensities over masked voxels, then divides by mems_sum.
	 */
	public final void computeCovariance() {

		double[][] mult = new double[nc][nc];
		double[][] sumlist = new double[nc][nc];
		float mems_sum;

		for (int t = 0; t < classes; t++) {

			mems_sum = 0.0f;

			for (int c1 = 0; c1 < nc; c1++)
				for (int c2 = 0; c2 < nc; c2++) {

					covariance[t][c1][c2] = 0.0f;
					mult[c1][c2] = 0.0;
					sumlist[c1][c2] = 0.0;
				}

			for (int x = 0; x < nx; x++) 
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++) {

						if (mask[x][y][z]) {
							for (int i = 0; i < nc; i++)
								for (int j = 0; j < nc; j++) {

									if (useField)
										covariance[t][i][j] += (images[i][x][y][z] * field[i][x][y][z] - centroid[i][t]) * (images[j][x][y][z] * field[j][x][y][z] - centroid[j][t]) * mems[x][y][z][t];
									else
										covariance[t][i][j] += (images[i][x][y][z] - centroid[i][t]) * (images[j][x][y][z] - centroid[j][t]) * mems[x][y][z][t];
								}

							mems_sum += mems[x][y][z][t];
						}
					}

			// If mems_sum is 0 the matrix stays all zeros.
			for (int c1 = 0; c1 < nc; c1++)
				for (int c2 = 0; c2 < nc; c2++)
					if (mems_sum != 0)
						covariance[t][c1][c2] /= mems_sum;
		}
	}

	/**
	 * Prints two rows per channel: centroids multiplied by Iscale, then the raw centroids.
	 */
	public final String displayCentroids() {

		String s = "centroids \n"; 

		for (int c = 0; c < nc; c++) {

			for (int t = 0; t < classes; t++)
				s = s + " | " + centroid[c][t] * Iscale[c];

			s = s + "\n";

			for (int t = 0; t < classes; t++)
				s = s + " | " + centroid[c][t];

			s = s + "\n";
		}

		return s;
	}

	public final String displayMixingCoefficients() {

		String s = "Mixing Coef : \n";

		for (int t = 0; t < classes; t++)
			s = s + mixingCoef[t] + " | ";

		return s;
	}

	public final String displayCovariance() {

		String s = "Covariance : \n";

		for (int t = 0; t < classes; t++) {

			for (int c1 = 0; c1 < nc; c1++) {
				for (int c2 = 0; c2 < nc; c2++)
					s = s + covariance[t][c1][c2] + "  ";

				s = s + "\n";
			}
			s = s + "\n";
		}

		return s;
	}

	/**
	 * Maps each segmentation class index through templateLabel into classification and returns how
	 * many voxels changed label, a count usable as a stopping test.
	 */
	public final int updateClassificationFromLabels() {

		int flip = 0;

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					byte temp = classification[x][y][z];
					classification[x][y][z] = segmentation[x][y][z] == EMPTY ? 0 : templateLabel[segmentation[x][y][z]];

					if (temp != classification[x][y][z])
						flip++;
				}

		return flip;
	}

	/**
	 * Assigns the label of the class with the strictly largest membership, so ties keep the lowest
	 * class index and a voxel with all memberships 0 gets label 0.
	 */
	public final void updateClassificationFromMemberships() {

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					classification[x][y][z] = 0;

					int ClassMax = -1;
					float ProbMax = 0;

					for (int s = 0; s < classes; s++) {

						if (mems[x][y][z][s] > ProbMax) {                     
							ClassMax = s;
							ProbMax = mems[x][y][z][s];
						}
					} 

					if (ClassMax == -1) 
						classification[x][y][z] = 0;
					else
						classification[x][y][z] = templateLabel[ClassMax];
				}
	}

	/**
	 * Stores the argmax class index; ties keep the lowest index, and voxels whose largest
	 * membership is not positive stay EMPTY.
	 */
	public final void updateSegmentation() {

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					segmentation[x][y][z] = EMPTY;

					int ClassMax = 0;

					for (int s = 0; s < classes; s++)                  
						if (mems[x][y][z][s] > mems[x][y][z][ClassMax])
							ClassMax = s;

					if (mems[x][y][z][ClassMax] > 0)
						segmentation[x][y][z] = (byte) ClassMax;
				}
	}

	/**
	 * Returns a copy reordered to [class][x][y][z].
	 */
	public final float[][][][] exportMemberships() {

		float[][][][] memships = new float[classes][nx][ny][nz];

		for (int s = 0; s < classes; s++)
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++)
						memships[s][x][y][z] = mems[x][y][z][s];

		return memships;
	}

	/**
	 * Returns a new label volume mapped through templateLabel, leaving classification unchanged.
	 */
	public final byte[][][] exportClassification() {

		byte[][][] class_temp = new byte[nx][ny][nz];

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++)

					class_temp[x][y][z] = segmentation[x][y][z] == EMPTY ? 0 : templateLabel[segmentation[x][y][z]];

		return class_temp;
	}

	

	/**
	 * Like updateClassificationFromMemberships but returns a new array and leaves classification
	 * unchanged.
	 */
	public final byte[][][] generateClassification() {

		float ProbMax = 0;

		byte[][][] seg = new byte[nx][ny][nz];

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					ProbMax = 0;
					int ClassMax = -1;

					for (int s = 0; s < classes; s++) { 

						if (mems[x][y][z][s] > ProbMax) {
							ClassMax = s;
							ProbMax = mems[x][y][z][s];           		           		   
						}    		          
					}

					if (ClassMax > -1)
						seg[x][y][z] = templateLabel[ClassMax];
					else
						seg[x][y][z] = 0;
				}

		return seg;
	}


	/**
	 * Builds three 0..255 volumes: summed gray-matter memberships, summed memberships of the other
	 * non-sulcal, non-background classes, and a binary mask of voxels segmented into those other
	 * classes or into cerebellar gray matter.
	 */
	public final float[][][][] generateDuraRemovalOutputs() {

		float[][][][] outputs = new float[3][nx][ny][nz];

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					outputs[0][x][y][z] = 0.0f;
					outputs[1][x][y][z] = 0.0f;
					outputs[2][x][y][z] = 0.0f;
				}

		/** compute dura */
		for (int t = 0; t < classes; t++) {

			// Classes are matched by atlas name strings, so an atlas whose names differ from these
			// will place them in the other sum.
			if ( (!atlas.getNames()[t].equals("SulcalCSF")) && (!atlas.getNames()[t].equals("Sulcal-CSF")) && 
					(!atlas.getNames()[t].equals("CorticalGM")) && (!atlas.getNames()[t].equals("Cerebrum-GM")) &&
					(!atlas.getNames()[t].equals("CerebralGM")) && (!atlas.getNames()[t].equals("Cerebellum-GM")) && 
					(!atlas.getNames()[t].equals("CerebellarGM")) &&  (!atlas.getNames()[t].equals("Background"))) {

				for (int x = 0; x < nx; x++)
					for (int y = 0; y < ny; y++)
						for (int z = 0; z < nz; z++)
							if (mask[x][y][z]) {

								outputs[1][x][y][z] += mems[x][y][z][t];

								if (segmentation[x][y][z] == t) {
									outputs[2][x][y][z] = 1.0f;
								}
							}
			}
		}

		for (int t = 0; t < classes; t++) {

			if ( (atlas.getNames()[t].equals("CorticalGM")) || (atlas.getNames()[t].equals("Cerebrum-GM")) ||
					(atlas.getNames()[t].equals("CerebralGM")) || (atlas.getNames()[t].equals("Cerebellum-GM")) ||
					(atlas.getNames()[t].equals("CerebellarGM"))) {

				for (int x = 0; x < nx; x++)
					for (int y = 0; y < ny; y++)
						for (int z = 0; z < nz; z++)
							if (mask[x][y][z]) {

								outputs[0][x][y][z] += mems[x][y][z][t];

								// Cerebellar gray matter is added to the binary mask while
								// cerebral gray matter is not.
								if (segmentation[x][y][z] == atlas.getNameID("Cerebellum-GM") || segmentation[x][y][z] == atlas.getNameID("CerebellarGM")) {

									outputs[2][x][y][z] = 1.0f;
								}
							}
			}
		}

		ModelImage buff = new ModelImage(ModelStorageBase.UBYTE, new int[]{nx, ny, nz}, "lesions");

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++)
					buff.set(x, y, z, (byte)outputs[2][x][y][z]);

		// Runs a 2.5D morphological operation on the binary mask, reading the result back from the
		// same image.
		AlgorithmMorphology25D morph25d = new AlgorithmMorphology25D(buff, 1, 1f, 13, 1, 1, 10, 1, true);

		morph25d.runAlgorithm();

		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {

					// Voxels that are 1 after processing become 255; others keep their earlier
					// value of 0 or 1.
					if (buff.getShort(x, y, z) == 1)
						outputs[2][x][y][z] = 255.0f;

					for (int c = 0; c < 2; c++)
						outputs[c][x][y][z] *= 255.0f;
				}

		morph25d.finalize();
		morph25d = null;
		buff.disposeLocal();
		buff = null;

		return outputs;
	}
}
