/*
 * Runs SimFramework through the test harness with a diagonal diffusion tensor and three
 * axis-aligned unit gradients on a 2 x 2 x 1 grid. It then reads the written SdwNF.txt back and
 * checks every voxel's signal for each gradient. It also runs SimFrameworkTest in the same test
 * and requires that class to pass.
 */
package edu.jhu.pami.spring2009;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;

/** SimFramework through the harness, and the course's own SimFrameworkTest. */
public class SimFrameworkHarnessTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void simulatesSignalPerGradient() throws Exception {
		File out = tmp.newFolder();
		MipavTestHarness.main(new String[] {"edu.jhu.pami.spring2009.SimFramework", "-D", "0.001,0,0;0,0.0005,0;0,0,0.0002",
				"-g", "1,0,0;0,1,0;0,0,1", "-gSize", "3", "-b", "1000", "-Sref", "1", "-dimX", "2", "-dimY", "2",
				"-dimZ", "1", "-outdir", out.getPath()});
		ImageData s = ImageDataReaderWriter.getInstance().read(new File(out, "SdwNF.txt"));
		assertEquals(3, s.getComponents());
		// Each value is exp(-b g·D·g) with Sref 1: gradient x picks D's 0.001, and 1000 × 0.001 =
		// 1 gives exp(-1); y and z give 0.5 and 0.2.
		double[] expected = {Math.exp(-1), Math.exp(-0.5), Math.exp(-0.2)};
		for (int l = 0; l < 3; l++)
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 2; j++) assertEquals(expected[l], s.getDouble(i, j, 0, l), 1e-9);
		// JUnitCore runs the other class in-process and reports only whether all of its tests
		// passed, so any failure there shows up here as one false assertion.
		assertTrue(JUnitCore.runClasses(SimFrameworkTest.class).wasSuccessful());
	}
}
