package edu.ixderel.masi.plugins.dbsplanning;

import static org.junit.Assert.assertArrayEquals;

import edu.jhu.ece.iacl.jist.io.SurfaceReaderWriter;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.structures.geom.EmbeddedSurface;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.vecmath.Point3f;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A closed sphere of radius 10 around the right target, cone of 20 degrees along +z: vertex 0 is
 * the pole, 1-8 the ring at 15 degrees, the rest lie outside the cone. The other surfaces are
 * written here, the target at the origin.
 */
public class PluginCountSurfaceIntersectionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private double[] labels(File surface, String entry, String cone, String option) {
        new MipavTestHarness(new String[] {"-Surface", surface.getPath(),
            "-RightTargetPoint", "0,0,0", "-RightEntryPoint", entry, "-ConeofUncertaintydeg", cone,
            "-Typeoflabeledsurface", option, "-outdir", tmp.getRoot().getPath()})
                .invoke(new ProcessingApplication(new PluginCountSurfaceIntersections()));
        return SurfaceReaderWriter.getInstance().read(new File(tmp.getRoot(), surface.getName())).getVertexData();
    }

    /** The counts (option 0) on the surface of the given vertices and triangles. */
    private double[] counts(float[][] xyz, int[] triangles, String entry, String cone) throws IOException {
        Point3f[] p = new Point3f[xyz.length];
        for (int i = 0; i < p.length; i++) p[i] = new Point3f(xyz[i]);
        EmbeddedSurface s = new EmbeddedSurface(p, triangles, null);
        s.setName("s");
        return labels(SurfaceReaderWriter.getInstance().write(s, tmp.newFolder()), entry, cone, "0");
    }

    @Test
    public void countsOrLabelsTheCrossingsInsideTheCone() {
        double[] e = new double[42];
        Arrays.fill(e, -1);
        Arrays.fill(e, 0, 9, 1);  // the pole's ray runs along the axis
        File sphere = new File("src/test/resources/masi/sphere.vtk");
        assertArrayEquals(e, labels(sphere, "0,0,20", "20", "0"), 0);
        assertArrayEquals(e, labels(sphere, "0,0,20", "20", "1"), 0);
    }

    /** Two triangles, the second twice the first: each vertex's ray crosses both, later rays too. */
    @Test
    public void eachVertexRayCountsItsOwnCrossings() throws IOException {
        float[][] p = {{3, 0, 0}, {0, 3, 0}, {0, 0, 3}, {6, 0, 0}, {0, 6, 0}, {0, 0, 6}};
        assertArrayEquals(new double[] {2, 2, 2, 2, 2, 2}, counts(p, new int[] {0, 1, 2, 3, 4, 5}, "1,1,1", "60"), 0);
    }

    /** Each vertex's ray meets it as a triangle corner; rounding must not lose that crossing. */
    @Test
    public void cornerCrossingKeptDespiteRounding() throws IOException {
        float[][] p = {{2, 0, 0}, {2, 1, 0}, {2, 0, 1}, {2, 1, 1}};
        assertArrayEquals(new double[] {1, 1, 1, 1}, counts(p, new int[] {0, 1, 2, 1, 3, 2}, "10,1,1", "30"), 0);
    }

    /**
     * A triangle the rays cross half way, then a cap of three triangles whose apex, vertex 3, is a
     * corner of each: its ray crosses the cap there after one crossing is counted.
     */
    @Test
    public void cornerCrossingCountedAfterAnother() throws IOException {
        float[][] p = {{-5, 0, -2}, {-3, -4, -1}, {-4, -2, 3}, {-9, -5, -1}, {-9, -2, -2}, {-8, -5, -2}, {-8, -5, 0}};
        assertArrayEquals(new double[] {-1, -1, -1, 2, 2, 2, 2},
                counts(p, new int[] {0, 1, 2, 3, 4, 5, 3, 5, 6, 3, 6, 4}, "-18,-10,-2", "20"), 0);
    }

    /** A square on a unit grid seen through its normal, x: its edges run along y and z. */
    @Test
    public void edgesAlongTheAxesAreCrossed() throws IOException {
        float[][] p = {{1, -1, -1}, {1, 1, -1}, {1, -1, 1}, {1, 1, 1}};
        assertArrayEquals(new double[] {1, 1, 1, 1}, counts(p, new int[] {0, 1, 2, 1, 3, 2}, "10,0,0", "60"), 0);
    }
}
