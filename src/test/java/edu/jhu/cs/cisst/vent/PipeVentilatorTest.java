/*
 * Writes a two-line pipe file in which the second module reads the output path of the first, then
 * runs it with PipeVentilator.run. The result must land in a folder named after the pipe file.
 * With the first flag false, the console streams must be restored afterwards and the log,
 * debug.out, must record both outputs. With it true, no debug.out is written.
 */
package edu.jhu.cs.cisst.vent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A pipe of two modules, the second reading the first's result, run with and without -show. */
public class PipeVentilatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File pipe(String name) throws Exception {
        File pipe = new File(tmp.getRoot(), name + ".txt");
        // The first module's output path inside the pipe's own folder is known in advance, so the
        // second line can name it before it exists.
        String first = new File(tmp.getRoot(), name + "/CRUISE.txt").getPath();
        Files.write(pipe.toPath(), ("PlugInCRUISE -InputVolume src/test/resources/plateaus.txt\n\n"
                + "edu.jhu.ece.iacl.plugins.measure.thickness.MedicAlgorithmThickness -InputVolume " + first + "\n").getBytes());
        return pipe;
    }

    @Test
    public void runsEachModuleIntoThePipesFolder() throws Exception {
        // The original streams are kept so the test can check that run puts them back.
        PrintStream out = System.out, err = System.err;
        PipeVentilator.run(pipe("logged"), tmp.getRoot(), false, false, false);
        assertSame(out, System.out);
        assertSame(err, System.err);
        File dir = new File(tmp.getRoot(), "logged");
        assertTrue(new File(dir, "Thickness.txt").isFile());
        String log = new String(Files.readAllBytes(new File(dir, "debug.out").toPath()));
        assertTrue(log, log.contains("CRUISE.txt") && log.contains("Thickness.txt"));

        // The first flag set to true, the -show case, must still produce the result but write no
        // log file.
        PipeVentilator.run(pipe("shown"), tmp.getRoot(), true, false, false);
        dir = new File(tmp.getRoot(), "shown");
        assertTrue(new File(dir, "Thickness.txt").isFile());
        assertFalse(new File(dir, "debug.out").exists());
    }
}
