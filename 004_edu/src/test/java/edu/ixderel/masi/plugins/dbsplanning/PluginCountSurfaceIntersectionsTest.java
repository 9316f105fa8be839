package edu.ixderel.masi.plugins.dbsplanning;

import static org.junit.Assert.assertArrayEquals;

import edu.jhu.ece.iacl.jist.io.SurfaceReaderWriter;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A closed sphere of radius 10 around the right target, cone of 20 degrees along +z: vertex 0 is
 * the pole, 1-8 the ring at 15 degrees, the rest lie outside the cone.
 */
public class PluginCountSurfaceIntersectionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private double[] labels(String option) {
        new MipavTestHarness(new String[] {"-Surface", "004_edu/src/test/resources/masi/sphere.vtk",
            "-RightTargetPoint", "0,0,0", "-RightEntryPoint", "0,0,20", "-ConeofUncertaintydeg", "20",
            "-Typeoflabeledsurface", option, "-outdir", tmp.getRoot().getPath()})
                .invoke(new ProcessingApplication(new PluginCountSurfaceIntersections()));
        return SurfaceReaderWriter.getInstance().read(new File(tmp.getRoot(), "sphere.vtk")).getVertexData();
    }

    private static double[] expected(double pole) {
        double[] e = new double[42];
        Arrays.fill(e, -1);
        e[0] = pole;  // the ray along the axis meets only triangle corners, which the code does not count
        Arrays.fill(e, 1, 9, 1);
        return e;
    }

    @Test
    public void countsOrLabelsTheCrossingsInsideTheCone() {
        assertArrayEquals(expected(0), labels("0"), 0);
        assertArrayEquals(expected(-1), labels("1"), 0);
    }
}
