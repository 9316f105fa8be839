package edu.jhu.pami.spring2009;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HW2_Segmentation through the harness: K-Means with and without the mask, ML, and the harness's usage exits. */
public class HW2_SegmentationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 6 x 4 image: rows 0-1 about 100 (one voxel 140), rows 2-3 about 200, rows 4-5 about 300; mask 0 in column 3. */
	private File[] writeInputs() throws IOException {
		StringBuilder v = new StringBuilder("6 4 1 1\n"), m = new StringBuilder("6 4 1 1\n");
		for (int j = 0; j < 4; j++)
			for (int i = 0; i < 6; i++) {
				v.append(i == 1 && j == 2 ? 140 : 100 * (i / 2 + 1) + (i + j) % 3 - 1).append(' ');
				m.append(j == 3 ? "0 " : "1 ");
			}
		File vol = tmp.newFile("v.txt"), mask = tmp.newFile("m.txt");
		Files.write(vol.toPath(), v.toString().getBytes());
		Files.write(mask.toPath(), m.toString().getBytes());
		return new File[] {vol, mask};
	}

	private ImageData segment(File[] in, File out, String... options) throws Exception {
		String[] args = {"edu.jhu.pami.spring2009.HW2_Segmentation", "-InputVolume", in[0].getPath(), "-Mask", in[1].getPath(),
				"-outdir", out.getPath()};
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(Arrays.asList(options));
		MipavTestHarness.main(all.toArray(new String[0]));
		return ImageDataReaderWriter.getInstance().read(new File(out, "Segmentation.txt"));
	}

	@Test
	public void kMeansLabelsThePlateaus() throws Exception {
		File[] in = writeInputs();
		// The starting means are random: a run may merge two plateaus or empty a cluster, but a run
		// converges: each masked voxel carries the label whose voxels' mean is nearest to it. (A
		// cluster whose mean settles first keeps it while the others move, so about 1 run in 6000
		// ends with a voxel off its nearest mean; stopping after one pass misses it in 3 runs of 10.)
		// Of 30 runs, one at least separates all three plateaus (each run does so 1 time in 3), and
		// none gives them all one label (a cluster left empty keeps its mean).
		boolean separated = false;
		int offNearest = 0;
		for (int run = 0; run < 30; run++) {
			ImageData seg = segment(in, tmp.newFolder(), "-Algorithm", "K-Means");
			ImageData vol = ImageDataReaderWriter.getInstance().read(in[0]);
			double[] sum = new double[256], count = new double[256];
			for (int i = 0; i < 6; i++) {
				assertEquals(0, seg.getInt(i, 3, 0, 0));
				for (int j = 0; j < 3; j++) {
					int label = seg.getInt(i, j, 0, 0);
					assertTrue(label == 63 || label == 126 || label == 189);
					sum[label] += vol.getDouble(i, j, 0);
					count[label]++;
				}
			}
			boolean nearest = true;
			for (int i = 0; i < 6; i++)
				for (int j = 0; j < 3; j++) {
					double own = Math.abs(vol.getDouble(i, j, 0) - sum[seg.getInt(i, j, 0, 0)] / count[seg.getInt(i, j, 0, 0)]);
					for (int label = 63; label < 256; label += 63)
						if (count[label] > 0) nearest &= own <= Math.abs(vol.getDouble(i, j, 0) - sum[label] / count[label]);
				}
			if (!nearest) offNearest++;
			Set<Integer> labels = new HashSet<>();
			for (int p = 0; p < 3; p++) labels.add(seg.getInt(2 * p, 0, 0, 0));
			separated |= labels.size() == 3;
			assertTrue(labels.size() > 1);
		}
		assertTrue(separated);
		assertTrue(offNearest + " of 30 runs stopped off the nearest means", offNearest <= 2);
	}

	@Test
	public void kMeansWithoutMaskDrawsStartsUnderTheVolumesMaximum() throws Exception {
		// With the mask off, starting means of 0 would merge the plateaus in every run; the voxels
		// the mask leaves out (column 3) are labelled too.
		File[] in = writeInputs();
		boolean separated = false;
		for (int run = 0; run < 40 && !separated; run++) {
			ImageData seg = segment(in, tmp.newFolder(), "-Usemask", "false");
			for (int i = 0; i < 6; i++) assertTrue(seg.getInt(i, 3, 0, 0) != 0);
			Set<Integer> labels = new HashSet<>();
			for (int p = 0; p < 3; p++) labels.add(seg.getInt(2 * p, 0, 0, 0));
			separated = labels.size() == 3;
		}
		assertTrue(separated);
	}

	@Test
	public void mlLabelsEachVoxelWithItsLikeliestCluster() throws Exception {
		// 10 x 4 image: 20 voxels about 100 (sd 2), then 20 about 150 (sd 25). K-Means leaves 116, 121 and
		// 127 (rows 1-3, column 2) with the narrow class, whose mean is nearer; under the broad class they
		// are likelier (after the EM step, the classes meet near 115). With three clusters, K-Means often
		// leaves one empty, and the other two are labelled the same way.
		File vol = tmp.newFile("v.txt"), mask = tmp.newFile("m.txt");
		Files.write(vol.toPath(), ("10 4 1 1\n96 97 98 98 98 99 99 99 100 100 100 100 101 101 101 102 102 102 103 104 "
				+ "101 116 121 127 134 135 139 142 145 148 152 155 158 161 165 169 173 179 186 199").getBytes());
		Files.write(mask.toPath(), ("10 4 1 1\n" + "1 ".repeat(40)).getBytes());
		int separated = 0;
		for (int run = 0; run < 60; run++) {
			ImageData seg = segment(new File[] {vol, mask}, tmp.newFolder(), "-Clusters", run < 30 ? "2" : "3", "-Algorithm", "ML");
			int narrow = seg.getInt(0, 0, 0, 0), broad = seg.getInt(9, 3, 0, 0);
			boolean two = narrow != broad;
			for (int q = 0; q < 40; q++) two &= seg.getInt(q % 10, q / 10, 0, 0) == narrow || seg.getInt(q % 10, q / 10, 0, 0) == broad;
			if (!two) continue; // random starting means merged the classes, or three clusters remain
			separated++;
			assertEquals(narrow, seg.getInt(0, 2, 0, 0));
			for (int i = 1; i < 4; i++) assertEquals(broad, seg.getInt(i, 2, 0, 0));
		}
		assertTrue(separated > 0);
	}

	private int harness(String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "edu.jhu.ece.iacl.jist.test.MipavTestHarness";
		cmd[4] = "edu.jhu.pami.spring2009.HW2_Segmentation";
		System.arraycopy(args, 0, cmd, 5, args.length);
		Process p = new ProcessBuilder(cmd).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(out, out.contains("-InputVolume") && out.contains("Option{K-Means|ML}") && out.contains("default: 3"));
		return p.waitFor();
	}

	@Test
	public void harnessPrintsInputsAndFails() throws Exception {
		File[] in = writeInputs();
		assertEquals(1, harness());
		assertEquals(1, harness("-help"));
		assertEquals(1, harness("-InputVolume", in[0].getPath(), "-Mask", in[1].getPath(), "-Colours", "3"));
		assertEquals(1, harness("-Mask", in[1].getPath()));
	}
}
