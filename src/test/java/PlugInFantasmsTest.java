/*
 * Covers two ways into the Fantasm plug-in. One starts the viewer with PlugInFantasms on the
 * plateaus volume and selects the hard segmentation output in the dialog's private combo box by
 * reflection. It then presses OK on the Swing thread and checks that the labelled image follows
 * the three intensity bands. The other calls run with a plain Frame and expects an error dialog
 * and no plug-in dialog. Each test needs a display and ends by disposing all windows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.sellarel.rad.medic.dialogs.JDialogFantasms;

import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.view.ViewUserInterface;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The viewer start of PlugInFantasms; needs a display (xvfb-run). */
public class PlugInFantasmsTest {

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

    /** A test image, from the project's root. */
    static String path(String name) {
        return "src/test/resources/" + name;
    }

    /**
     * Takes the first showing window of the given type, checking once without waiting. A null
     * title matches any window. A non-null title casts the window to JDialog, so type must then be
     * a dialog class.
     */
    static <T extends Window> T showing(Class<T> type, String title) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && ((title == null) || title.equals(((JDialog) w).getTitle()))) {
                return type.cast(w);
            }
        }
        return null;
    }

    @Test
    public void startOpensDialogAndHardSegmentationFollowsPlateaus() throws Exception {
        ViewUserInterface.main(new String[] {"PlugInFantasms", path("plateaus.txt")});
        ViewUserInterface ui = ViewUserInterface.getReference();
        ModelImage image = ui.getRegisteredImageByName("plateaus");
        assertEquals("plateaus", ui.getFrameContainingImage(image).getTitle());
        JDialogFantasms dialog = showing(JDialogFantasms.class, null);
        assertNotNull(dialog);
        // comboResult is private, so it is reached by reflection and made accessible before the
        // Swing call reads it.
        Field output = JDialogFantasms.class.getDeclaredField("comboResult");
        output.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JComboBox) output.get(dialog)).setSelectedItem("hard_segmentation");
            } catch (IllegalAccessException e) {
                // The Runnable lambda cannot throw the checked exception, so it is rethrown as a
                // test failure.
                throw new AssertionError(e);
            }
            dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        ModelImage seg = ui.getRegisteredImageByName("plateaus_seg");
        assertEquals("plateaus_seg", ui.getFrameContainingImage(seg).getTitle());
        // The plateaus are 8 voxels wide in x (20, 50, 80 plus noise): labels 1, 2, 3 by increasing intensity.
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                // Integer division maps x to its band: x = 13 gives 13 / 8 = 1, so label 2, and x
                // = 23 gives label 3.
                assertEquals(1 + (x / 8), (int) seg.getDouble(x, y, 0));
            }
        }
    }

    @Test
    public void runOnFrameThatIsNotAnImageFrameShowsError() throws Exception {
        // The image is read straight from the file, not opened in the viewer, so no image frame
        // exists for it.
        ModelImage image = ImageDataReaderWriter.getInstance().read(new File(path("plateaus.txt"))).getModelImageCopy();
        // A bare AWT Frame is not an image frame, which sends run down its error path.
        SwingUtilities.invokeAndWait(() -> new PlugInFantasms().run(new Frame(), image));
        JDialog error = showing(JDialog.class, "Error");
        assertNotNull(error);
        // The option pane is the first component of the error dialog's content pane.
        assertEquals("PlugIn Fantasm only runs on an image frame.",
                     ((JOptionPane) error.getContentPane().getComponent(0)).getMessage());
        // The plug-in's own dialog must not have opened.
        assertNull(showing(JDialogFantasms.class, null));
    }
}
