package examples;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataInt;
import edu.sellarel.rad.medic.methods.AdaptiveEMSegmentation;
import edu.sellarel.rad.medic.methods.DemonToadDeformableAtlas;

import java.io.File;
import java.io.IOException;

/**
 * Example of the adaptive EM segmentation: reads a volume (each component is a channel), builds a
 * two- or three-class stand-in atlas from intensity thresholds on the first channel, runs a few EM
 * iterations and writes the classification volume (labels 1, 2, 3 from dark to bright; 0 outside
 * the mask) to OUTDIR/classification.txt. Voxels that are not positive in every channel are
 * outside the mask unless enclosed by the object within their slice (the mask's holes are filled).
 * Usage: AdaptiveEMExample VOLUME OUTDIR THRESHOLD [THRESHOLD2]
 */
public class AdaptiveEMExample {

	/** Class names from dark to bright, the last two used for two classes. */
	private static final String[] NAMES = {"SulcalCSF", "CorticalGM", "CerebralWM"};

	public static void main(String[] args) throws IOException {
		if (args.length < 3 || args.length > 4) {
			System.err.println("usage: AdaptiveEMExample VOLUME OUTDIR THRESHOLD [THRESHOLD2]");
			System.exit(1);
		}
		ImageData vol = ImageDataReaderWriter.getInstance().read(new File(args[0]));
		int nx = vol.getRows(), ny = vol.getCols(), nz = vol.getSlices(), nc = vol.getComponents();
		float[][][][] images = new float[nc][nx][ny][nz];
		for (int c = 0; c < nc; c++)
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++) images[c][x][y][z] = vol.getFloat(x, y, z, c);
		float[] thresholds = new float[args.length - 2];
		for (int i = 0; i < thresholds.length; i++) thresholds[i] = Float.parseFloat(args[2 + i]);

		AdaptiveEMSegmentation em = segment(images, thresholdAtlas(images[0], thresholds), 10);
		System.out.println(em.displayCentroids());
		System.out.println(em.displayCovariance());

		byte[][][] labels = em.exportClassification();
		int[][][][] out = new int[nx][ny][nz][1];
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) out[x][y][z][0] = labels[x][y][z];
		ImageDataInt result = new ImageDataInt(out);
		result.setName("classification");
		System.out.println("wrote " + ImageDataReaderWriter.getInstance().write(result, new File(args[1])));
	}

	/**
	 * An atlas of thresholds.length + 1 classes: a voxel of class t (by its intensity between the
	 * sorted thresholds) gets shape 0.8 for t and shares 0.2 among the other classes.
	 */
	public static DemonToadDeformableAtlas thresholdAtlas(float[][][] image, float[] thresholds) {
		int k = thresholds.length + 1, nx = image.length, ny = image[0].length, nz = image[0][0].length;
		String[] names = new String[k];
		byte[] labels = new byte[k];
		for (int t = 0; t < k; t++) {
			names[t] = NAMES[NAMES.length - k + t];
			labels[t] = (byte) (t + 1);
		}
		byte[][][] template = new byte[nx][ny][nz];
		float[][][][] shapes = new float[k][nx][ny][nz];
		for (int x = 0; x < nx; x++)
			for (int y = 0; y < ny; y++)
				for (int z = 0; z < nz; z++) {
					int cls = 0;
					for (float th : thresholds)
						if (image[x][y][z] > th) cls++;
					template[x][y][z] = labels[cls];
					for (int t = 0; t < k; t++) shapes[t][x][y][z] = t == cls ? 0.8f : 0.2f / (k - 1);
				}
		return new DemonToadDeformableAtlas(names, labels, template, shapes);
	}

	/**
	 * Starts the memberships at the atlas priors, then alternates the M-step (centroids,
	 * covariances) and the E-step (memberships) until no membership changes by more than 0.001.
	 */
	public static AdaptiveEMSegmentation segment(float[][][][] images, DemonToadDeformableAtlas atlas, int iterations) {
		int nc = images.length, nx = images[0].length, ny = images[0][0].length, nz = images[0][0][0].length;
		AdaptiveEMSegmentation em = new AdaptiveEMSegmentation(images, atlas, nx, ny, nz, nc, 1f, 0.3f, 0f, 1f, "Atlas", null, null);
		em.computeAtlas();
		float[][][][] priors = em.getAtlasPriors();
		float[][][][] mems = new float[nx][ny][nz][atlas.getNumber()];
		for (int t = 0; t < atlas.getNumber(); t++)
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					for (int z = 0; z < nz; z++) mems[x][y][z][t] = priors[t][x][y][z];
		em.setMemberships(mems);
		for (int i = 0; i < iterations; i++) {
			em.computeCentriods();
			em.computeCovariance();
			if (em.computeMemberships()[1] < 0.001f) break;
		}
		return em;
	}
}
