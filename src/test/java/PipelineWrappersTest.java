/*
 * Runs once for each wrapper class listed in wrappers(). It calls the wrapper's static main by
 * reflection with an input volume and a temporary output folder. It then checks that the written
 * output file holds the same whitespace-separated values as the input. A second test starts one
 * wrapper in a child JVM with no arguments and expects exit code 1 and a usage text that names the
 * -InputVolume option.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** Each pipeline wrapper started by its own main writes its algorithm's output volume. */
@RunWith(Parameterized.class)
public class PipelineWrappersTest {
    private static final File INPUT = new File("src/test/resources/plateaus.txt");

    /**
     * The name pattern labels each run with the wrapper's class name; each row pairs a class in
     * the default package with the base name of the output file it writes.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> wrappers() {
        return Arrays.asList(new Object[][] {
            {"PlugInCRUISE", "CRUISE"}, {"PlugInLongCRUISE", "LongCRUISE"}, {"PlugInShortCRUISE", "ShortCRUISE"},
            {"PlugInLesionToads", "LesionToads"}, {"PlugInTOADS_2008", "Toads08"},
            {"PlugInRemoveDura09", "RemoveDura09"}, {"PlugInSPECTRE_2009", "SPECTRE2009"},
            {"PlugInSPECTRE_2010", "SPECTRE2010"}, {"PlugInSegmentationStatistics", "SegmentationStatistics"},
            {"PlugInSurfaceConverter", "SurfaceConverter"}, {"PlugInSurfaceLabelStatistics", "SurfaceLabelStatistics"},
            {"PlugInVolumeLabelsToSurface", "VolumeToSurfaceLabeling"}, {"PlugInThickness", "Thickness"},
            {"PlugInTopologyCorrection", "TopologyCorrection"}});
    }

    private final String wrapper, algorithm;

    public PipelineWrappersTest(String wrapper, String algorithm) {
        this.wrapper = wrapper;
        this.algorithm = algorithm;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Comparing tokens instead of raw text means differences in line breaks and spacing between
     * input and output do not matter.
     */
    private static String[] values(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath())).trim().split("\\s+");
    }

    @Test
    public void mainWritesTheOutputVolume() throws Exception {
        Method main = Class.forName(wrapper).getMethod("main", String[].class);
        // Casting the array to Object passes it as main's single argument instead of letting
        // invoke spread it as the varargs list.
        main.invoke(null, (Object) new String[] {"-InputVolume", INPUT.getPath(), "-outdir", tmp.getRoot().getPath()});
        assertArrayEquals(values(INPUT), values(new File(tmp.getRoot(), algorithm + ".txt")));
    }

    @Test
    public void withoutArgumentsItPrintsTheInputsAndFails() throws Exception {
        // For every other wrapper the assumption fails, so JUnit reports that run as skipped
        // rather than failed.
        assumeTrue(wrapper.equals("PlugInCRUISE"));  // the same harness path for every wrapper
        // Uses this JVM's java binary and classpath, so the child can exit with a status without
        // ending the test run.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), wrapper).start();
        // Standard output is read to its end before waiting for the exit code; standard error is
        // left unread.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertEquals(true, out.contains("-InputVolume"));
    }
}
