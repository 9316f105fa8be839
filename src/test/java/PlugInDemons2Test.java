/*
 * Starts the viewer with PlugInDemons2 and two sphere volumes, then presses OK on the plug-in's
 * dialog on the Swing thread. It checks that each of the two result images shows in a frame titled
 * with its name. The registered image's squared voxel difference to the target must fall below a
 * quarter of the source's. The deformation field must hold the expected shift near the target's
 * centre.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import edu.sellarel.rad.medic.dialogs.JDialogDemons2;

import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.view.ViewUserInterface;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The viewer start of PlugInDemons2 on a 12^3 sphere of radius 3.5 centred at x = 4.5 and the same sphere
 * at x = 6.5. Needs a display (xvfb-run).
 */
public class PlugInDemons2Test {

    /**
     * Disposing every window after the test keeps a later test's window search from finding this
     * test's frames or dialog.
     */
    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Sums squared voxel differences without taking a root and loops over b's voxel count, so a
     * needs at least as many voxels; ten voxels each off by 2 give 40.
     */
    private static double distance(ModelImage a, ModelImage b) {
        double sum = 0.0;
        for (int i = 0; i < b.getSize(); i++) {
            sum += (a.getDouble(i) - b.getDouble(i)) * (a.getDouble(i) - b.getDouble(i));
        }
        return sum;
    }

    @Test
    public void okRegistersSourceOntoChosenTargetAndOpensField() throws Exception {
        // Skips rather than fails when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless());
        ViewUserInterface.main(new String[] {"PlugInDemons2", "src/test/resources/sphere.txt",
                                             "src/test/resources/sphere_moved.txt"});
        // The shared helper polls up to 200 times, 50 ms apart, and gives null if no such dialog
        // shows.
        JDialogDemons2 dialog = PlugInTissueSegmentationTest.showing(JDialogDemons2.class);
        assertNotNull(dialog);
        SwingUtilities.invokeAndWait(() -> {
            // With no separate thread the algorithm finishes inside this invokeAndWait call, so
            // the result images are registered when it returns.
            dialog.setSeparateThread(false);
            dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        ViewUserInterface ui = ViewUserInterface.getReference();
        ModelImage source = ui.getRegisteredImageByName("sphere");
        ModelImage target = ui.getRegisteredImageByName("sphere_moved");
        ModelImage registered = ui.getRegisteredImageByName("sphere_registered");
        ModelImage field = ui.getRegisteredImageByName("sphere_deformation");
        assertEquals("sphere_registered", ui.getFrameContainingImage(registered).getTitle());
        assertEquals("sphere_deformation", ui.getFrameContainingImage(field).getTitle());
        double before = distance(source, target), after = distance(registered, target);
        // The failure message shows both sums.
        assertTrue(before + " -> " + after, after < 0.25 * before);
        // The registered image samples the source at x + u: at the target's centre, u_x (the field's first volume) is about -2.
        assertEquals(-2.0, field.getDouble(7, 6, 6), 1.0);
    }
}
