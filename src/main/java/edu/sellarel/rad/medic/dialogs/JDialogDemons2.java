package edu.sellarel.rad.medic.dialogs;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.algorithms.AlgorithmInterface;
import gov.nih.mipav.model.algorithms.registration.AlgorithmDemonsLite;
import gov.nih.mipav.model.scripting.ParserException;
import gov.nih.mipav.model.scripting.parameters.ParameterFactory;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.view.MipavUtil;
import gov.nih.mipav.view.ViewJFrameBase;
import gov.nih.mipav.view.ViewJFrameImage;
import gov.nih.mipav.view.ViewUserInterface;
import gov.nih.mipav.view.dialogs.JDialogScriptableBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This dialog registers the frame's image (the source) onto a target chosen among the open images with the
 * demons algorithm, and opens the registered image and the displacement field in new frames.
 */
public class JDialogDemons2 extends JDialogScriptableBase implements AlgorithmInterface {

    /** Demons registration algorithm. */
    private AlgorithmDemonsLite algo = null;

    /** Source image and the target it is registered onto. */
    private ModelImage image, target;

    /** Parent user interface. */
    private ViewUserInterface userInterface;

    /** Number of pyramid levels. */
    private int levels = 4;

    /** Iterations at each level. */
    private int iterations = 20;

    /** Gaussian smoothing of the displacement field, in voxels. */
    private float sigma = 2.0f;

    /** Step size: no voxel moves more than half of it at each iteration. */
    private float stepSize = 1.0f;

    /** Regularisation of the displacement field. */
    private String regularization = "diffusion-like";

    /** List of regularisations. */
    private String[] regularizations = {"diffusion-like", "fluid-like"};

    /** Supporting GUI elements. */
    private JComboBox comboTarget, comboRegularization;
    private JTextField textLevels, textIterations, textSigma, textStep;

    /**
     * Constructor used to build GUI with specified frame and image.
     *
     * @param theParentFrame Parent frame.
     * @param im Source image.
     */
    public JDialogDemons2(Frame theParentFrame, ModelImage im) {
        super(theParentFrame, false);

        if (im.isColorImage()) {
            MipavUtil.displayError("Source Image must NOT be Color");
            dispose();

            return;
        }

        image = im;
        userInterface = ((ViewJFrameBase) parentFrame).getUserInterface();
        init();
        setVisible(true);
    }

    private void init() {
        setForeground(Color.black);
        setTitle("Demons registration");

        // The targets are the other open images with as many dimensions as the source.
        comboTarget = new JComboBox();
        comboTarget.setFont(serif12);
        comboTarget.setBackground(Color.white);
        Enumeration<String> names = userInterface.getRegisteredImageNames();

        while (names.hasMoreElements()) {
            ModelImage other = userInterface.getRegisteredImageByName(names.nextElement());

            if ((other != image) && (other.getNDims() == image.getNDims()) && !other.isColorImage()) {
                comboTarget.addItem(other.getImageName());
            }
        }

        textLevels = new JTextField(String.valueOf(levels), 5);
        textIterations = new JTextField(String.valueOf(iterations), 5);
        textSigma = new JTextField(String.valueOf(sigma), 5);
        textStep = new JTextField(String.valueOf(stepSize), 5);
        comboRegularization = new JComboBox(regularizations);
        comboRegularization.setBackground(Color.white);
        comboRegularization.setSelectedItem(regularization);

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(buildTitledBorder("Register " + image.getImageName()));
        String[] labels = {"Target image ", "Pyramid levels ", "Iterations ", "Smoothing sigma ", "Step size ",
                           "Regularization "};
        JComponent[] fields = {comboTarget, textLevels, textIterations, textSigma, textStep, comboRegularization};
        GridBagConstraints gbc = new GridBagConstraints();

        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel(labels[i]);
            label.setForeground(Color.black);
            label.setFont(serif12);
            fields[i].setFont(serif12);

            gbc.gridy = i;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            mainPanel.add(label, gbc);

            gbc.gridx = 1;
            gbc.weightx = 0;
            gbc.anchor = GridBagConstraints.EAST;
            mainPanel.add(fields[i], gbc);
        }

        getContentPane().add(mainPanel);
        getContentPane().add(buildButtons(), BorderLayout.SOUTH);
        pack();
    }

    /**
     * Closes dialog box when the OK button is pressed and calls the algorithm.
     *
     * @param event Event that triggered function.
     */
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        if (command.equals("OK")) {

            if (setVariables()) {
                callAlgorithm();
            }
        }else if (command.equals("Cancel")) {
            dispose();
        }else if (command.equals("Help")) {
            MipavUtil.showHelp("Demons2");
        }
    }

    /**
     * Reads and checks the values entered in the dialog; on the first invalid one, focuses its field.
     *
     * @return true if all values are valid
     */
    private boolean setVariables() {

        if (comboTarget.getSelectedItem() == null) {
            MipavUtil.displayError("Open a target image of the same dimensions first");

            return false;
        }
        target = userInterface.getRegisteredImageByName((String) comboTarget.getSelectedItem());

        if (!testParameter(textLevels.getText(), 1, 100)) {
            textLevels.requestFocus();

            return false;
        }
        levels = Integer.valueOf(textLevels.getText()).intValue();

        if (!testParameter(textIterations.getText(), 0, 10000)) {
            textIterations.requestFocus();

            return false;
        }
        iterations = Integer.valueOf(textIterations.getText()).intValue();

        if (!testParameter(textSigma.getText(), 0, 100)) {
            textSigma.requestFocus();

            return false;
        }
        sigma = Float.valueOf(textSigma.getText()).floatValue();

        if (!testParameter(textStep.getText(), 0, 100)) {
            textStep.requestFocus();

            return false;
        }
        stepSize = Float.valueOf(textStep.getText()).floatValue();
        regularization = (String) comboRegularization.getSelectedItem();

        return true;
    }

    /**
     * Once all the necessary variables are set, calls the demons registration.
     */
    protected void callAlgorithm() {
        algo = new AlgorithmDemonsLite(image, target, levels, iterations, sigma, stepSize, regularization,
                                       "all_images");
        algo.addListener(this);
        setVisible(false);
        createProgressBar(image.getImageName(), algo);

        if (runInSeparateThread) {

            if (algo.startMethod(Thread.MIN_PRIORITY) == false) {
                MipavUtil.displayError("A thread is already running on this object");
            }
        }else {
            algo.run();
        }
    }

    /**
     * Called by the algorithm when it has completed or failed to complete: opens the registered image and
     * the displacement field in new frames.
     *
     * @param algorithm Algorithm that finished.
     */
    public void algorithmPerformed(AlgorithmBase algorithm) {

        if ((algorithm instanceof AlgorithmDemonsLite) && algorithm.isCompleted()) {
            ModelImage[] results = ((AlgorithmDemonsLite) algorithm).getResultImages();

            for (int i = 0; i < results.length; i++) {
                new ViewJFrameImage(results[i], null, new Dimension(610, 200 + (i * 20)));
            }
            insertScriptLine();
        }
        algorithm.finalize();
        dispose();
    }

    /*
     * Store the parameters from the dialog into a script so that the execution can be repeated
     */
    protected void storeParamsFromGUI() throws ParserException {
        scriptParameters.storeInputImage(image);
        scriptParameters.storeInputImage(target);
        scriptParameters.getParams().put(ParameterFactory.newParameter("levels", levels));
        scriptParameters.getParams().put(ParameterFactory.newParameter("iterations", iterations));
        scriptParameters.getParams().put(ParameterFactory.newParameter("sigma", sigma));
        scriptParameters.getParams().put(ParameterFactory.newParameter("step_size", stepSize));
        scriptParameters.getParams().put(ParameterFactory.newParameter("regularization", regularization));
    }
}
