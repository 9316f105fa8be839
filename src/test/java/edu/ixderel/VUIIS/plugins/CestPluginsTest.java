/*
 * Runs three CEST algorithms through the command-line harness, each with its own output folder in
 * a temporary directory, and reads their text volumes back. Flattening is checked at the spike
 * voxel and then undone by unflattening, which must restore the input. The asymmetry calculation
 * is checked voxel by voxel, with and without interpolation, for each smoothing side.
 */
package edu.ixderel.VUIIS.plugins;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

/** Runs the CEST plug-ins through the command-line harness on the volumes in resources/cest. */
public class CestPluginsTest {

	private static final String DATA = "src/test/resources/cest/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File data(String name) {
		return new File(DATA + name);
	}

	/**
	 * The folder is named after the algorithm class and its argument count, and "-outdir" with
	 * that folder is appended after the caller's arguments.
	 */
	private File run(ProcessingAlgorithm alg, String... args) {
		File out = new File(tmp.getRoot(), alg.getClass().getSimpleName() + args.length);
		// copyOf adds two null slots, which the next two lines fill.
		String[] all = java.util.Arrays.copyOf(args, args.length + 2);
		all[args.length] = "-outdir";
		all[args.length + 1] = out.getPath();
		new MipavTestHarness(all).invoke(new ProcessingApplication(alg));
		return out;
	}

	/**
	 * Outputs are read from the given folder as the name plus ".txt".
	 */
	private static ImageData read(File dir, String name) {
		return ImageDataReaderWriter.getInstance().read(new File(dir, name + ".txt"));
	}

	@Test
	public void flattenReplacesTheSpikeAndUnflattenGivesBackTheInput() {
		ImageData in = ImageDataReaderWriter.getInstance().read(data("cest.txt"));
		File flatDir = run(new FlattenImage(), "-CESTVolume4D", data("cest.txt").getPath());
		ImageData flat = read(flatDir, "cest_flat"), change = read(flatDir, "cest_change");
		// The slice maximum is the spike, 500; the spike becomes its voxel's median, 112.
		assertEquals(112.0 / 500, flat.getDouble(1, 2, 0, 1), 1e-6);
		assertEquals(112.0 / 500 / 500, change.getDouble(1, 2, 0, 1), 1e-8);
		assertEquals(89.6 / 500, flat.getDouble(1, 2, 0, 2), 1e-6);
		assertEquals(1.0 / 500, change.getDouble(1, 2, 0, 2), 1e-8);

		// Unflattening takes both outputs of the flatten run.
		File cestDir = run(new UnflattenImage(), "-FlattenedCESTVolume4D", new File(flatDir, "cest_flat.txt").getPath(),
				"-FlatteningChangesVolume4D", new File(flatDir, "cest_change.txt").getPath());
		ImageData back = read(cestDir, "cest_flat_cest");
		// Every voxel of the 4 by 4 by 5 input must come back within 1e-3.
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int l = 0; l < 5; l++)
					assertEquals(in.getDouble(i, j, 0, l), back.getDouble(i, j, 0, l), 1e-3);
	}

	/**
	 * The fixed input and offset-list arguments come first, followed by the caller's options.
	 */
	private File asym(String... options) {
		String[] args = { "-CESTRVolume4D", data("asym.txt").getPath(), "-ListofOffsetFrequenciestxt", data("offsets.txt").getPath() };
		String[] all = java.util.Arrays.copyOf(args, args.length + options.length);
		System.arraycopy(options, 0, all, args.length, options.length);
		return run(new ASYMCalculation(), all);
	}

	/**
	 * Voxel index v maps to x = v % 2 and y = v / 2; the traces below show pair 0 as the outer
	 * offset and pair 1 as the inner one.
	 */
	private static void assertPairs(double[][] expected, ImageData img) {
		// expected[voxel] = the two asymmetries of voxels (0,0), (1,0), (0,1), (1,1)
		for (int v = 0; v < 4; v++)
			for (int a = 0; a < 2; a++)
				assertEquals(img.getName() + " voxel " + v + " pair " + a, expected[v][a], img.getDouble(v % 2, v / 2, 0, a), 1e-4);
	}

	@Test
	public void asymmetryWithoutInterpolationSmoothsEachHalfOverThreePoints() {
		// Spectra at offsets -2..2: (1,0) is 100 90 20 80 100, (0,1) is 100 60 50 90 100. HZ gives
		// S(+f) - S(-f); a window of 3 replaces the -1 (+1) value by the mean of the -2..0 (0..2) values.
		File dir = asym("-XAxisPoints", "HZ", "-InterpolateData", "false", "-SizeofAveragingWindow", "3");
		// Unsmoothed, voxel (1,0) gives 100 - 100 = 0 and 80 - 90 = -10, and voxel (0,1) gives 0
		// and 90 - 60 = 30.
		assertPairs(new double[][] { { 40, 20 }, { 0, -10 }, { 0, 30 }, { 0, 0 } }, read(dir, "asym_asym_none"));
		// Left side: the -1 value becomes (100 + 90 + 20)/3 = 70 for (1,0), giving 80 - 70 = 10,
		// and (100 + 60 + 50)/3 = 70 for (0,1), giving 20.
		assertPairs(new double[][] { { 40, 20 }, { 0, 10 }, { 0, 20 }, { 0, 0 } }, read(dir, "asym_asym_left"));
		// Right side: the +1 value becomes (20 + 80 + 100)/3 = 200/3 for (1,0), and (50 + 90 +
		// 100)/3 = 80 for (0,1), giving 80 - 60 = 20.
		assertPairs(new double[][] { { 40, 20 }, { 0, 200.0 / 3 - 90 }, { 0, 20 }, { 0, 0 } }, read(dir, "asym_asym_right"));
		// Both sides: (1,0) gives 200/3 - 70 and (0,1) gives 80 - 70 = 10.
		assertPairs(new double[][] { { 40, 20 }, { 0, 200.0 / 3 - 70 }, { 0, 10 }, { 0, 0 } }, read(dir, "asym_asym_both"));
	}

	@Test
	public void asymmetryWithInterpolationKeepsLinearSpectraAndFlipsSignForPpm() {
		// Through 50 spline points and a window of 7: voxel (0,0) is linear (30..70), so smoothing
		// leaves it alone; voxel (1,1) is symmetric, so smoothing both halves keeps it at zero.
		File dir = asym("-XAxisPoints", "ppm");
		for (String side : new String[] { "none", "left", "right", "both" }) {
			ImageData img = read(dir, "asym_asym_" + side);
			// ppm gives the negatives of the HZ values 40 and 20 for voxel (0,0).
			assertEquals(-40, img.getDouble(0, 0, 0, 0), 1e-4);
			assertEquals(-20, img.getDouble(0, 0, 0, 1), 1e-4);
		}
		// Only the inner pair of voxel (1,1) is checked.
		assertEquals(0, read(dir, "asym_asym_both").getDouble(1, 1, 0, 1), 1e-6);
	}
}
