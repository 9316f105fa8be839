/*
 * Drives JDialogTissueSegmentation on plateaus.txt. The dialog is modal, so its constructor runs
 * on its own thread while the test polls the window list until the dialog shows. The test then
 * selects combo items through reflection and fires OK on the event-dispatch thread. The tests read
 * getResultImage from the dialog that run returns. Every window is disposed after each test.
 */
package edu.sellarel.rad.medic.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;

import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.view.ViewJFrameImage;
import gov.nih.mipav.view.ViewUserInterface;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The tissue segmentation dialog on plateaus.txt (20, 50, 80 in bands 8 voxels wide in x, plus noise).
 * The dialog is modal, so it is opened on another thread. Needs a display (xvfb-run).
 */
public class JDialogTissueSegmentationTest {

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Sets a private combo box by field name; a wrong name or item type fails the test as an
     * AssertionError.
     */
    private static void select(JDialogTissueSegmentation dialog, String combo, String item) {
        try {
            Field f = JDialogTissueSegmentation.class.getDeclaredField(combo);
            f.setAccessible(true);
            ((JComboBox) f.get(dialog)).setSelectedItem(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the dialog on plateaus.txt, selects the items (combo name, item, ...) and presses OK. */
    private static JDialogTissueSegmentation run(String... items) throws Exception {
        // Skipped, not failed, when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        ModelImage image = ImageDataReaderWriter.getInstance()
                                                .read(new File("src/test/resources/plateaus.txt"))
                                                .getModelImageCopy();
        ViewUserInterface ui = ViewUserInterface.getReference();
        SwingUtilities.invokeAndWait(() -> new ViewJFrameImage(image, null, new Dimension(0, 0)));
        // The constructor of a modal dialog does not return while the dialog is open, so it runs
        // on its own thread.
        new Thread(() -> new JDialogTissueSegmentation(ui.getFrameContainingImage(image), image)).start();
        JDialogTissueSegmentation dialog = null;
        // Polls every 50 ms, for up to 200 tries (about 10 s); if the dialog never shows, dialog
        // stays null and the call below fails.
        for (int i = 0; (dialog == null) && (i < 200); i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if ((w instanceof JDialogTissueSegmentation) && w.isShowing()) {
                    dialog = (JDialogTissueSegmentation) w;
                }
            }
        }
        // An effectively final copy, so the lambda can use it.
        JDialogTissueSegmentation shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < items.length; i += 2) {
                select(shown, items[i], items[i + 1]);
            }
            // Called before OK is fired; the tests read the results as soon as run returns.
            shown.setSeparateThread(false);
            shown.actionPerformed(new ActionEvent(shown, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        return shown;
    }

    @Test
    public void emFuzzyAndHardFillsClassPosteriorsThenSegmentation() throws Exception {
        ModelImage[] results = run("comboType", "EM", "comboResult", "both_fuzzy_&_hard").getResultImage();
        ViewUserInterface ui = ViewUserInterface.getReference();
        // Four results: the three class posteriors in class order, then the hard segmentation.
        assertEquals(4, results.length);
        for (int k = 0; k < 3; k++) {
            assertEquals("plateaus_em_class" + (k + 1), ui.getFrameContainingImage(results[k]).getTitle());
            for (int x = 0; x < 24; x++) {
                // Samples row 5 across all 24 x; class k must dominate (above 0.9) only on band k.
                float posterior = (float) results[k].getDouble(x, 5, 0);
                assertTrue(x + ": " + posterior, ((x / 8) == k) ? (posterior > 0.9f) : (posterior < 0.1f));
            }
        }
        assertEquals("plateaus_em_seg", results[3].getImageName());
        // x = 20 lies in the third band (intensity 80), so its hard label is 3.
        assertEquals(3, (int) results[3].getDouble(20, 5, 0));
    }

    @Test
    public void separateInhomogeneityGivesEveryClassFieldOne() throws Exception {
        // Both algorithms run with all_result_images and separate correction; exactly three images
        // named with _field must appear, each with minimum exactly 1.
        for (String type : new String[] {"FANTASM", "EM"}) {
            int fields = 0;
            for (ModelImage result : run("comboType", type, "comboResult", "all_result_images", "comboCorrection",
                                         "separate").getResultImage()) {
                if (result.getImageName().contains("_field")) {
                    assertEquals(result.getImageName(), 1.0, result.getMin(), 0.0);
                    fields++;
                }
            }
            assertEquals(3, fields);
        }
    }
}
