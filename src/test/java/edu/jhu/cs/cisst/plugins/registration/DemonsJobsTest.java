/*
 * Runs the single and the sequential demons registration plug-ins through the command-line harness
 * on synthetic spheres. sphere writes each input volume into the temporary root and returns its
 * path as a plug-in argument. run appends -outdir with a fresh folder for every invocation, and
 * read loads a named output by adding ".txt". The tests require that each registered image lowers
 * the sum of squared differences to its target by a set factor, and that each vector field has
 * three components.
 */
package edu.jhu.cs.cisst.plugins.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataFloat;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The demons plug-ins run through the command-line harness on 16^3 spheres moved along x. */
public class DemonsJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One reader and writer is shared by the input writes and all output reads.
     */
    private final ImageDataReaderWriter io = ImageDataReaderWriter.getInstance();

    /** A 16^3 volume: 100 inside the sphere of radius 4 centred at (cx, 8, 8), 0 outside. */
    private String sphere(String name, double cx) throws Exception {
        // The test uses a strict < 16, so a voxel exactly 4 away is outside: with the centre at
        // (8, 8, 8), voxel (12, 8, 8) gets 0 and (11, 8, 8) gets 100.
        ImageData img = new ImageDataFloat(16, 16, 16);
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++)
                for (int k = 0; k < 16; k++)
                    img.set(i, j, k, (i - cx) * (i - cx) + (j - 8) * (j - 8) + (k - 8) * (k - 8) < 16 ? 100 : 0);
        img.setName(name);
        // The volume is written into the temporary root, where the sequential test reads the
        // inputs back by bare name.
        return io.write(img, tmp.getRoot()).getPath();
    }

    /**
     * Sums over the whole 16^3 grid, reading only the first component of each voxel.
     */
    private static double ssd(ImageData a, ImageData b) {
        double s = 0;
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++)
                for (int k = 0; k < 16; k++) s += Math.pow(a.getDouble(i, j, k) - b.getDouble(i, j, k), 2);
        return s;
    }

    private ImageData read(File dir, String name) {
        return io.read(new File(dir, name + ".txt"));
    }

    /**
     * Each run gets its own new output folder, so the file count checked afterwards covers only
     * that run's results.
     */
    private File run(ProcessingAlgorithm alg, String... args) throws Exception {
        File out = tmp.newFolder();
        String[] all = java.util.Arrays.copyOf(args, args.length + 2);
        all[args.length] = "-outdir";
        all[args.length + 1] = out.getPath();
        new MipavTestHarness(all).invoke(new ProcessingApplication(alg));
        return out;
    }

    /** Registered `<source>_reg` is much closer to the target; `<source>_vecfield` has 3 components. */
    @Test
    public void demonsRegistersMovedSphere() throws Exception {
        // The target is centred at x = 8 and the source at x = 10, two voxels apart along x only.
        String target = sphere("target", 8), source = sphere("source", 10);
        File out = run(new PlugInDemons(), "-SourceImage", source, "-TargetImage", target);
        ImageData t = io.read(new File(target)), s = io.read(new File(source));
        ImageData reg = read(out, "source_reg");
        // Registration must bring the squared difference below a tenth of what it was before.
        assertTrue(ssd(reg, t) < 0.1 * ssd(s, t));
        ImageData field = read(out, "source_vecfield");
        assertEquals(3, field.getComponents());
        // the source sphere sits 2 voxels further along x, so the target's edge looks 2 voxels on
        assertEquals(2, field.getDouble(11, 8, 8, 0), 0.5);
        // Component 1 of the field must stay near zero, because the spheres differ only along x.
        assertEquals(0, field.getDouble(11, 8, 8, 1), 0.5);
    }

    /** Forward registers a onto b and b onto c; Backward b onto a and c onto b; fluid-like regularisation. */
    @Test
    public void sequentialDemonsRegistersEachPairBothWays() throws Exception {
        // The centres are at x = 7, 8 and 10, so neighbouring volumes are one and then two voxels
        // apart.
        String a = sphere("a", 7), b = sphere("b", 8), c = sphere("c", 10);
        String series = a + "," + b + "," + c;
        // Each row holds a direction name, then two moving and fixed name pairs at indices 1-2 and
        // 3-4.
        String[][] pairs = {{"Forward", "a", "b", "b", "c"}, {"Backward", "b", "a", "c", "b"}};
        for (String[] p : pairs) {
            File out = run(new PlugInSequentialDemons(), "-ImageTimeSeries", series, "-RegistrationDirection", p[0],
                    "-Regularization", "fluid-like");
            // The run must leave exactly four files: a _reg and a _vecfield for each of the two
            // pairs.
            assertEquals(4, out.list().length);
            // n takes the values 1 and 3, picking each moving name; the fixed name follows it.
            for (int n = 1; n < 5; n += 2) {
                ImageData moving = read(tmp.getRoot(), p[n]), fixed = read(tmp.getRoot(), p[n + 1]);
                // This bound is looser than in the single test: each pair must cut its squared
                // difference below a fifth.
                assertTrue(p[0] + " " + p[n], ssd(read(out, p[n] + "_reg"), fixed) < 0.2 * ssd(moving, fixed));
                assertEquals(3, read(out, p[n] + "_vecfield").getComponents());
            }
        }
    }
}
