/*
 * Drives PlugInTissueSegmentation the way a user would. run starts the viewer's main on a daemon
 * thread and polls for the plug-in dialog. It writes the class count, algorithm and output choice
 * into the dialog's private widgets by reflection, then presses OK on the Swing thread with the
 * algorithm kept on that thread. One test walks all five algorithms and checks each labelled
 * image. The other gives 25 classes and expects an error dialog, the plug-in dialog still open and
 * no result image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import edu.sellarel.rad.medic.dialogs.JDialogTissueSegmentation;

import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.view.ViewUserInterface;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The viewer start of PlugInTissueSegmentation on plateaus.txt (20, 50, 80 in bands 8 voxels wide in x,
 * plus noise). Its dialog is modal, so the start runs on another thread. Needs a display (xvfb-run).
 */
public class PlugInTissueSegmentationTest {

    private final ViewUserInterface ui = ViewUserInterface.getReference();

    @Before
    public void needsDisplay() {
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), and returns the first showing window
     * of the type, or null if none shows; PlugInDemons2Test uses it too.
     */
    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Starts the plug-in as the viewer does, sets the class count and algorithm, and presses OK. */
    private JDialogTissueSegmentation run(String classes, String algorithm) throws Exception {
        // The viewer's main gets its own thread so that this one stays free to find and drive the
        // dialog.
        Thread viewer = new Thread(() -> {
            try {
                ViewUserInterface.main(new String[] {"PlugInTissueSegmentation", "src/test/resources/plateaus.txt"});
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // As a daemon, the viewer thread cannot keep the JVM alive if it is still blocked after
        // the tests.
        viewer.setDaemon(true);
        viewer.start();
        JDialogTissueSegmentation dialog = showing(JDialogTissueSegmentation.class);
        assertNotNull(dialog);
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextField) widget(dialog, "textNClasses")).setText(classes);
                ((JComboBox) widget(dialog, "comboType")).setSelectedItem(algorithm);
                ((JComboBox) widget(dialog, "comboResult")).setSelectedItem("hard_segmentation");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Keeping the algorithm on the Swing thread means its output is registered by the time
            // invokeAndWait returns.
            dialog.setSeparateThread(false);
            dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        return dialog;
    }

    /**
     * getDeclaredField looks only at fields declared by the dialog's own runtime class, not at
     * inherited ones.
     */
    private static Object widget(Object dialog, String name) throws ReflectiveOperationException {
        Field f = dialog.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(dialog);
    }

    @Test
    public void everyAlgorithmOpensSegmentationFollowingPlateaus() throws Exception {
        // Each pair is the algorithm's combo box item and the suffix its output name carries, so
        // K-means gives plateaus_km_seg.
        String[][] choices = {{"FANTASM", "_fcm"}, {"K-means", "_km"}, {"EM", "_em"}, {"EMv", "_emv"}, {"EMpv", "_empv"}};
        for (String[] choice : choices) {
            run("3", choice[0]);
            ModelImage seg = ui.getRegisteredImageByName("plateaus" + choice[1] + "_seg");
            assertNotNull(choice[0], seg);
            assertEquals("plateaus" + choice[1] + "_seg", ui.getFrameContainingImage(seg).getTitle());
            for (int y = 0; y < 24; y++) {
                for (int x = 0; x < 24; x++) {
                    // Bands by x / 8: x = 7 gives label 1 and x = 8 gives label 2.
                    assertEquals(choice[0] + " " + x + "," + y, 1 + (x / 8), (int) seg.getDouble(x, y, 0));
                }
            }
            // Disposing the finished run's windows lets the next run's search find only the new
            // dialog.
            closeWindows();
        }
    }

    @Test
    public void classCountOutOfRangeShowsErrorAndRunsNothing() throws Exception {
        // run still presses OK, and it is the count of 25 that must be refused.
        JDialogTissueSegmentation dialog = run("25", "K-means");
        JDialog error = null;
        // If more than one showing dialog is titled Error, the loop keeps the last one.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && (w instanceof JDialog) && "Error".equals(((JDialog) w).getTitle())) {
                error = (JDialog) w;
            }
        }
        assertNotNull(error);
        assertTrue(dialog.isShowing());
        // The K-means result name must not be registered.
        assertNull(ui.getRegisteredImageByName("plateaus_km_seg"));
    }
}
