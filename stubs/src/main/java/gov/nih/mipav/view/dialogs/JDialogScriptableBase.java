// Stand-in for the image viewer's base of scriptable algorithm dialogs: a Swing dialog with OK / Cancel /
// Help buttons (their commands go to the dialog's actionPerformed), the helpers the dialogs use, and a
// script record that only keeps the parameters the dialog stores.
package gov.nih.mipav.view.dialogs;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.scripting.ParserException;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.view.MipavUtil;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public abstract class JDialogScriptableBase extends JDialog implements ActionListener {

    protected static final Font serif12 = new Font("Serif", Font.PLAIN, 12);

    protected static final Font serif12B = new Font("Serif", Font.BOLD, 12);

    /** Frame the dialog was opened from. */
    protected Frame parentFrame;

    /** Whether callAlgorithm starts the algorithm on a thread of its own. */
    protected boolean runInSeparateThread = true;

    /** The dialog's parameters, as stored for the script record. */
    protected AlgorithmParameters scriptParameters;

    /** A dialog built for a scripted run; it has no owner window. */
    public JDialogScriptableBase() {
        super();
    }

    public JDialogScriptableBase(Frame parentFrame, boolean modal) {
        super(parentFrame, modal);
        this.parentFrame = parentFrame;
    }

    /** Starts the algorithm with the values set in the dialog. */
    protected abstract void callAlgorithm();

    protected abstract void storeParamsFromGUI() throws ParserException;

    public void actionPerformed(ActionEvent event) { }

    /** A panel with the OK, Cancel and Help buttons, whose commands go to this dialog. */
    protected JPanel buildButtons() {
        JPanel panel = new JPanel();
        for (String command : new String[] {"OK", "Cancel", "Help"}) {
            JButton button = new JButton(command);
            button.setFont(serif12B);
            button.setActionCommand(command);
            button.addActionListener(this);
            panel.add(button);
        }
        return panel;
    }

    protected TitledBorder buildTitledBorder(String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title, TitledBorder.LEFT,
                                                TitledBorder.CENTER, serif12B);
    }

    /** The image name without its file extension, followed by the suffix. */
    protected String makeImageName(String imageName, String suffix) {
        int dot = imageName.lastIndexOf('.');
        return ((dot > 0) ? imageName.substring(0, dot) : imageName) + suffix;
    }

    /** There is no progress window here: the algorithms' progress reports are dropped. */
    protected void createProgressBar(String title, AlgorithmBase algorithm) { }

    public void setSeparateThread(boolean separateThread) {
        runInSeparateThread = separateThread;
    }

    /**
     * Whether the text is a number between min and max (inclusive); if not, shows an error saying so.
     */
    protected boolean testParameter(String text, double min, double max) {
        try {
            double value = Double.parseDouble(text);
            if ((value >= min) && (value <= max)) {
                return true;
            }
        } catch (NumberFormatException e) { }
        MipavUtil.displayError("Value must be between " + min + " and " + max + ": " + text);
        return false;
    }

    /** Copies the resolutions of the source image to the result image. */
    protected void updateFileInfo(ModelImage image, ModelImage resultImage) {
        resultImage.setResolutions(0, image.getResolutions(0));
    }

    /** Records this dialog's parameters, as a script line would. */
    protected void insertScriptLine() {
        scriptParameters = new AlgorithmParameters();
        try {
            storeParamsFromGUI();
        } catch (ParserException e) {
            MipavUtil.displayError("Unable to record the script line: " + e.getMessage());
        }
    }

    /** No script runs here. */
    protected boolean isScriptRunning() {
        return false;
    }

    /** Name under which the dialog's defaults are kept. */
    public String getDialogName() {
        return getClass().getSimpleName();
    }
}
