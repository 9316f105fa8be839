/*
 * Drives JDialogFantasms as a user would, but through reflection. Before each test, two plateau
 * images are read and shown in frames. Each test then sets the dialog's private widgets by field
 * name and fires its OK action. Results are looked up by name in the ViewUserInterface registry
 * and checked band by band. Tests are skipped without a display, and every window is disposed
 * after each test so that none leaks into the next. All results in a test come from its own run
 * calls.
 */
package edu.sellarel.rad.medic.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Fantasms dialog on two open images with three intensity plateaus 8 voxels wide in x: plateaus
 * (20, 50, 80) and plateaus2 (100, 40, 70), plus noise. Needs a display (xvfb-run).
 */
public class JDialogFantasmsTest {

    /**
     * Shared user-interface singleton that registers the result images and their frames.
     */
    private final ViewUserInterface ui = ViewUserInterface.getReference();

    /**
     * The first image; the dialog is always opened on this image's frame.
     */
    private ModelImage image;

    /**
     * Kept from the last run call, so a test can check whether the dialog is still showing.
     */
    private JDialogFantasms dialog;

    @Before
    public void openImages() throws Exception {
        // assumeFalse marks the test as skipped rather than failed when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        image = read("plateaus.txt");
        ModelImage second = read("plateaus2.txt");
        // Both frames are built on the event-dispatch thread; the dialog and the result lookups
        // find images through their frames and registered names.
        SwingUtilities.invokeAndWait(() -> {
            new ViewJFrameImage(image, null, new Dimension(0, 0));
            new ViewJFrameImage(second, null, new Dimension(300, 0));
        });
    }

    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    private static ModelImage read(String name) {
        return ImageDataReaderWriter.getInstance().read(new File("src/test/resources/" + name))
                                    .getModelImageCopy();
    }

    @After
    public void closeWindows() throws Exception {
        // Disposes every window, including the dialog and any error box, so the next test does not
        // see a window that is still showing.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Opens the dialog and sets its widgets: field name, value, ...; a check box takes true / false, and "checkImage" ticks the named image. */
    private void run(Object... settings) throws Exception {
        // invokeAndWait blocks until the widgets are set and the OK action has returned.
        SwingUtilities.invokeAndWait(() -> {
            try {
                dialog = new JDialogFantasms(ui.getFrameContainingImage(image), image);
                // settings are name/value pairs; an odd count throws
                // ArrayIndexOutOfBoundsException on the missing value.
                for (int i = 0; i < settings.length; i += 2) {
                    Field f = JDialogFantasms.class.getDeclaredField((String) settings[i]);
                    f.setAccessible(true);
                    // The widget's type decides how the value is applied; a field of any other
                    // type is cast to an array of check boxes, as checkImage is.
                    Object widget = f.get(dialog);
                    if (widget instanceof JTextField) {
                        ((JTextField) widget).setText((String) settings[i + 1]);
                    } else if (widget instanceof JComboBox) {
                        ((JComboBox) widget).setSelectedItem(settings[i + 1]);
                    } else if (widget instanceof JCheckBox) {
                        ((JCheckBox) widget).setSelected((Boolean) settings[i + 1]);
                    } else {
                        for (JCheckBox box : (JCheckBox[]) widget) {
                            if (box.getText().equals(settings[i + 1])) {
                                // doClick toggles the box, so naming the same image twice leaves
                                // it unticked.
                                box.doClick();
                            }
                        }
                    }
                }
                // Fires OK as if the button had been pressed; the dialog reads the widgets at this
                // point.
                dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "OK"));
            } catch (ReflectiveOperationException e) {
                // A wrong field name turns into a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * A result must be registered under its name and shown in a frame with the same title.
     */
    private ModelImage result(String name) {
        ModelImage result = ui.getRegisteredImageByName(name);
        assertNotNull(name, result);
        assertEquals(name, ui.getFrameContainingImage(result).getTitle());
        return result;
    }

    /** The labels of the plateau bands, from low x to high x. */
    private void assertLabels(ModelImage seg, int... bandLabels) {
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                assertEquals(bandLabels[x / 8], (int) seg.getDouble(x, y, 0));
            }
        }
    }

    @Test
    public void fuzzyMembershipsAreNearOneOnTheirPlateau() throws Exception {
        // A fuzzy run yields one membership image per class; class k must be above 0.8 on band k -
        // 1 and below 0.2 elsewhere.
        run("textNClasses", "3", "comboType", "single_image", "comboResult", "fuzzy_segmentation");
        for (int k = 1; k <= 3; k++) {
            ModelImage membership = result("plateaus_class" + k);
            for (int y = 0; y < 24; y++) {
                for (int x = 0; x < 24; x++) {
                    float u = (float) membership.getDouble(x, y, 0);
                    assertTrue(x + "," + y + ": " + u, ((x / 8) == (k - 1)) ? (u > 0.8f) : (u < 0.2f));
                }
            }
        }
        // A fuzzy-only result must not also create the hard segmentation.
        assertNull(ui.getRegisteredImageByName("plateaus_seg"));
    }

    @Test
    public void allResultImagesAddSegmentationAndField() throws Exception {
        // With inhomogeneity and edges ticked, all_result_images adds the hard labels, a field
        // whose minimum is exactly 1 and an edgeZ image whose maximum is exactly 0.
        run("textNClasses", "3", "comboType", "single_image", "comboResult", "all_result_images", "checkInhomog",
            true, "checkEdges", true);
        result("plateaus_class3");
        assertLabels(result("plateaus_seg"), 1, 2, 3);
        assertEquals(1.0, result("plateaus_field").getMin(), 0.0);
        assertEquals(0.0, result("plateaus_edgeZ").getMax(), 0.0);
    }

    @Test
    public void multichannelAndLongitudinalRunOnTheTickedImages() throws Exception {
        // Both images are ticked, so one clustering sees two channels per voxel.
        run("textNClasses", "3", "comboType", "multichannel", "comboResult", "hard_segmentation", "checkImage",
            "plateaus", "checkImage", "plateaus2");
        // Classes ordered by the sum of their centroid's channels: 120, 90, 150.
        assertLabels(result("plateaus_multi_seg"), 2, 1, 3);
        // Longitudinal runs label each ticked image by its own intensities: plateaus2's 100, 40
        // and 70 rank as 3, 1 and 2.
        run("textNClasses", "3", "comboType", "longitudinal", "comboResult", "hard_segmentation", "checkImage",
            "plateaus", "checkImage", "plateaus2");
        assertLabels(result("plateaus_long_seg"), 1, 2, 3);
        assertLabels(result("plateaus2_long_seg"), 3, 1, 2);
    }

    @Test
    public void multichannelNamesAndListsEveryChannel() throws Exception {
        // stdout is captured so the dialog's printed channel list can be checked; finally restores
        // it even if run throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run("textNClasses", "3", "comboType", "multichannel", "comboResult", "all_result_images", "checkInhomog",
                true, "checkImage", "plateaus", "checkImage", "plateaus2");
        } finally {
            System.setOut(stdout);
        }
        // Each channel gets its own field image, named after it.
        assertEquals(1.0, result("plateaus_multi_field").getMin(), 0.0);
        assertEquals(1.0, result("plateaus2_multi_field").getMin(), 0.0);
        // The printed list is the word images: on one line, then each channel's name followed by a
        // space.
        assertTrue(out.toString(), out.toString().contains("images:\nplateaus plateaus2 \n"));
    }

    @Test
    public void fuzzinessOutOfRangeShowsErrorAndRunsNothing() throws Exception {
        // A fuzziness of 20 must be rejected before anything runs.
        run("textNClasses", "3", "comboType", "single_image", "comboResult", "hard_segmentation", "textFuzzy",
            "20");
        JDialog error = null;
        // The error box is found among the showing windows by its title.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && (w instanceof JDialog) && "Error".equals(((JDialog) w).getTitle())) {
                error = (JDialog) w;
            }
        }
        assertNotNull(error);
        // The message sits in a JOptionPane, the first component of the box's content pane, and
        // must quote the bad value.
        assertTrue(((JOptionPane) error.getContentPane().getComponent(0)).getMessage().toString().contains("20"));
        // The dialog must stay open so the user can correct the value, and no segmentation may be
        // registered.
        assertTrue(dialog.isShowing());
        assertNull(ui.getRegisteredImageByName("plateaus_seg"));
    }
}
