package edu.ixderel.VUIIS.plugins;

import static org.junit.Assert.assertEquals;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataFloat;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FLIRTRegCESTTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 100, with 120 in the block x 8..15, y 8..13 (all slices). */
    private static double anatomy(int x, int y) {
        return x >= 8 && x < 16 && y >= 8 && y < 14 ? 120 : 100;
    }

    /**
     * Frame l is the anatomy shifted by whole voxels by shift[l]; every frame is registered back onto
     * it (without the anatomy as input, onto frame 0, unshifted then). A 300 spike in frame 2 is
     * damped to the median for the registration and restored in place afterwards.
     */
    private void assertRegistered(int[][] shift, String type, boolean withAnatomy) throws Exception {
        ImageData anat = new ImageDataFloat(24, 24, 4), cest = new ImageDataFloat(24, 24, 4, 4);
        for (int i = 0; i < 24; i++)
            for (int j = 0; j < 24; j++)
                for (int k = 0; k < 4; k++) {
                    anat.set(i, j, k, anatomy(i, j));
                    for (int l = 0; l < 4; l++) cest.set(i, j, k, l, anatomy(i - shift[l][0], j - shift[l][1]));
                }
        cest.set(3, 3, 0, 2, 300);
        anat.setName("anat");
        cest.setName("cest");
        ImageDataReaderWriter io = ImageDataReaderWriter.getInstance();
        File in = tmp.newFolder(), out = tmp.newFolder();
        String[] args = {"-RegistrationType", type, "-outdir", out.getPath(), "-CESTVolume4D", io.write(cest, in).getPath(),
                "-AnatomicalVolume3D", io.write(anat, in).getPath()};
        if (!withAnatomy) args = Arrays.copyOf(args, 6);
        new MipavTestHarness(args).invoke(new ProcessingApplication(new FLIRTRegCEST()));

        ImageData reg = io.read(new File(out, "cest_flirt.txt"));
        assertEquals(4, reg.getComponents());
        for (int l = 0; l < 4; l++)
            for (int i = 0; i < 24; i++)
                for (int j = 0; j < 24; j++)
                    for (int k = 0; k < 4; k++)
                        assertEquals(l + " " + i + " " + j + " " + k, l == 2 && i == 3 && j == 3 && k == 0 ? 300
                                : anatomy(i, j), reg.getDouble(i, j, k, l), 1e-3);
        assertEquals(0, out.listFiles(File::isDirectory).length);
    }

    @Test
    public void framesAlignedToAnatomyAndOutlierRestored() throws Exception {
        assertRegistered(new int[][] {{0, 0}, {2, 0}, {0, -1}, {-1, 1}}, "All to Anatomical", true);
    }

    /** The anatomy is optional: without it each frame follows the one before, whatever the type. */
    @Test
    public void framesAlignedToTheFirstWithoutAnatomy() throws Exception {
        assertRegistered(new int[][] {{0, 0}, {2, 0}, {0, -1}, {-1, 1}}, "All to Anatomical", false);
    }

    /** Frame 0 is registered onto the anatomy too; with "First to Anatomical" the others follow it. */
    @Test
    public void firstFrameRegisteredOntoAnatomy() throws Exception {
        int[][] shift = {{2, 0}, {2, 0}, {2, 0}, {2, 0}};
        assertRegistered(shift, "All to Anatomical", true);
        assertRegistered(shift, "First to Anatomical", true);
    }
}
