/*
 * Collects tissue segmentation settings from a modal dialog or a script, allocates the matching
 * output images, runs one of five segmentation algorithms on the source image and shows the
 * results in new frames. Control passes from actionPerformed to setVariables, which reads and
 * range-checks the fields, then to callAlgorithm, which counts and creates resultImage, builds the
 * chosen algorithm and starts it. algorithmPerformed later displays or disposes the results and
 * closes the dialog. Settings persist as one comma-separated string that saveDefaults writes and
 * loadDefaults parses in the same field order; storeParamsFromGUI and setGUIFromParams do the same
 * for scripts.
 */
package edu.sellarel.rad.medic.dialogs;

import edu.sellarel.rad.medic.algorithms.AlgorithmEMSegmentation;
import edu.sellarel.rad.medic.algorithms.AlgorithmEMpvSegmentation;
import edu.sellarel.rad.medic.algorithms.AlgorithmEMvSegmentation;
import edu.sellarel.rad.medic.algorithms.AlgorithmFantasm;
import edu.sellarel.rad.medic.algorithms.AlgorithmKmeansSegmentation;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.algorithms.AlgorithmInterface;
import gov.nih.mipav.model.scripting.ParserException;
import gov.nih.mipav.model.scripting.parameters.ParameterFactory;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.model.structures.ModelStorageBase;
import gov.nih.mipav.view.DialogDefaultsInterface;
import gov.nih.mipav.view.MipavUtil;
import gov.nih.mipav.view.Preferences;
import gov.nih.mipav.view.ViewJFrameBase;
import gov.nih.mipav.view.ViewJFrameImage;
import gov.nih.mipav.view.ViewUserInterface;
import gov.nih.mipav.view.dialogs.AlgorithmParameters;
import gov.nih.mipav.view.dialogs.JDialogScriptableBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Registers itself as the algorithm's listener through AlgorithmInterface, so algorithmPerformed
 * runs when segmentation ends. DialogDefaultsInterface supplies the loadDefaults and saveDefaults
 * pair that keeps settings between sessions.
 */
public class JDialogTissueSegmentation extends JDialogScriptableBase implements AlgorithmInterface, DialogDefaultsInterface {
    /** Instance of algorithm.*/
    private AlgorithmFantasm algoFantasm = null;
    /** Instance of algorithm.*/
    private AlgorithmKmeansSegmentation algoKmeans = null;
    /** Instance of Expectation-Maximization algorithm.*/
    private AlgorithmEMSegmentation algoEM = null;
    /** Instance of variant of Expectation-Maximization algorithm.*/
  	private AlgorithmEMSegmentation algoEMv = null;
    /** Variant of Expectation-Maximization algorithm.*/
    private AlgorithmEMSegmentation algoEMpv = null;

    /** Source image and input image models.*/
    private ModelImage image, images[];

    /** Segmentation, bias field correction result and edge images.*/
    private ModelImage resultImage[] = null; 

    /** Number of segmentation result images.*/
    private int resultNumber;

    /** Number of images used as input.*/
    private int imageNumber;

    /** Number of present image.*/
    private int presentNumber;

    /**Array containing size of output images.*/
    private int destExtents[];

    /** Parent user interface.*/
    private ViewUserInterface userInterface;

    /** String array containing availble inputs.*/
    private String[] titles;

    /** Selection order of the listed images (-1 when not selected).*/
    private int[] order;

    /** Number of images selected so far.*/
    private int nOrder;

    /** Number of border voxels.*/
    private int borders = 0;

    /** Number of tissue classes.*/
    private int nClasses = 3;

    /** Maximum number of iterations.*/
    private int nIterations = 20;
    
    /** Voxel intensity difference between iterations.*/
    private float maxDiff = 0.01f;

    /** Smoothness of cluster centroids.*/
    private float smoothing = 0.01f;

    /** Degree of fuzziness in segmentation.*/
    private float fuzziness = 2.0f;

    /** True to model artifact tissue class.*/
    private boolean addOutliers = false;

    /** Prespecified outlier signal ratio.*/
    private float outlierRatio = 0.5f;
    
    /** Segmentation algorithm.*/
    private String algoType = "FANTASM"; 

    /** List of segmentation algorithms.*/
    private String[] algoTypes = {"FANTASM", "K-means", "EM", "EMv", "EMpv"};

    /** Method of defining initial cluster centers.*/
    private String initMode = "range";

    /** List of initialization modes.*/
    private String[] initModes = {"range", "modes", "manual"};

    /** Masking mode.*/
    private String maskingMode = "one";

    /** List of masking modes.*/
    private String[] maskingModes = {"one", "all"};

    /** Data type.*/
    private String dataType = "single_image";

    /** List of data tpye.*/
    private String[] dataTypes = {"single_image", "multichannel"};

    /** Temporal smoothness.*/
    private float temporal = 0.05f;

    /** Option for performing image registration.*/
    private boolean useRegistration = false;

    /** Maximimum number of iteration for longitudinal estimate of tissue parameters.*/
    private int topIter = 10;

    /** Maximum number of iterations for approximation of segmentation.*/
    private int firstIter = 2;

    /** Maximum number of iterations for approximation of segmentation.*/
    private int lastIter = 3;

    /** Number of resolution levels.*/
    private int levels = 3;

    /** Type of inhomogeneity correction.*/
    private String correctType = "centroids";

    /** List of correction modes.*/
    private String[] correctTypes = {"image", "centroids", "separate"};


    /** Degree of inhomogeneity bias field.*/
    private int polynomialDegree = 3;

    /** List of degree values.*/
    private String[] polynomialDegrees = {"1", "2", "3", "4"};

    /** True to exploit edges to obtain inhomogeneity corrected result.*/
    private boolean useEdges = false;

    /** Smoothness of edge strength field.*/
    private float edgeSmoothness = 0.05f;

    /** Sensitivity of edges.*/
    private float edgeContrast = 0.05f;

    /** Bias of edge strength field to be zero.*/
    private float edgePrior = 0.001f;

    /** Threshold value to categorize image background.*/
    private float backThreshold = 0.0f;

    /** Option for background cropping.*/
    private boolean cropBackground = true;

    /** True to use relative foreground values.*/
    private boolean useRelative = true;

    /** Result output type.*/
    private String outputType = "hard_segmentation";

    /** List of result output modes.*/
    private String[] outputTypes = {"all_result_images", "hard_segmentation", "fuzzy_segmentation", "both_fuzzy_&_hard"};

    /** Supporting GUI elements.*/   
    private JTabbedPane tabPane;
    /**
     * Only mainPanel and parameterPanel are added as tabs; imagePanel holds the scroll list of
     * candidate input images.
     */
    private JPanel mainPanel, imagePanel, parameterPanel, classifPanel;
    /**
     * Parsed into nClasses by setVariables, which accepts 1 to 20.
     */
    private JTextField textNClasses;
    private JLabel labelNClasses;
    /**
     * Its action command "algoType" sends selection changes back to actionPerformed, which
     * refreshes the enabled state of the image list.
     */
    private JComboBox comboType;
    private JLabel labelType;
    private JPanel classifParamPanel;
    private JTextField textMaxIter;
    private JLabel labelMaxIter;
    private JTextField textMaxDiff;
    private JLabel labelMaxDiff;
    private JTextField textSmoothing;
    private JLabel labelSmoothing;
    private JTextField textFuzzy;
    private JLabel labelFuzzy;
    private JComboBox comboInit;
    private JLabel labelInit;
    private JComboBox comboMasking;
    private JLabel labelMasking;
    private JPanel generalPanel;
    private JCheckBox checkCrop;
    private JComboBox comboResult;
    private JLabel labelResult;
    private JPanel generalParamPanel;
    private JTextField textSignal;
    private JLabel labelSignal;
    private JCheckBox checkRelative;
    private JPanel optionPanel;
    /**
     * Unchecked means correctType becomes "none" in setVariables, whatever comboCorrection shows;
     * on start it is checked unless the loaded correctType is "none".
     */
    private JCheckBox checkInhomog;
    private JPanel optionParamPanel;
    /**
     * Holds the degrees as strings, so setVariables parses the selection back to an int and init
     * selects by string.
     */
    private JComboBox comboPolyDeg;
    private JLabel labelPolyDeg;
    private JComboBox comboCorrection;
    private JLabel labelCorrection; 
    private JPanel imageListPanel;
    /**
     * One checkbox for each eligible image, in registration order; the action command "Image i"
     * ties the box to index i of order and labelOrder.
     */
    private JCheckBox checkImage[];
    /**
     * Shows the 1-based position of that image in the selection order, or "." when it is not
     * selected.
     */
    private JLabel labelOrder[];
    /**
     * Count of eligible images found by displayImageList, and the length of checkImage, labelOrder
     * and order.
     */
    private int nImage = 0;
    private JLabel labelImage;
    private JPanel viewPanel;
    /**
     * Its viewport receives viewPanel from displayImageList, so it has to exist before that method
     * runs.
     */
    private JScrollPane scrollImage; 

    /**
     * Constructor used to build GUI with specified frame and image.
     * 
     * @param theParentFrame Parent frame.
     * @param im Source image.
     */
    public JDialogTissueSegmentation(Frame theParentFrame, ModelImage im) {

        // Builds a modal dialog; the actionPerformed and algorithmPerformed paths both end in
        // dispose.
        super(theParentFrame, true);

        // Rejects boolean and color sources before any GUI is built, so init and setVisible never
        // run for them.
        if ((im.getType() == ModelStorageBase.BOOLEAN) || (im.isColorImage())) {
            MipavUtil.displayError("Source Image must NOT be Boolean or Color");
            dispose();

            return;
        }

        image = im;
        // Requires the parent frame to be a ViewJFrameBase; the user interface it returns supplies
        // the registered image list.
        userInterface = ((ViewJFrameBase) parentFrame).getUserInterface();
        // Defaults must be loaded before init, because init copies every field into its widget.
        loadDefaults();
        init();
       
        setVisible(true);
    }

    /**
     * Constructor used without building the GUI.
     * 
     * @param ui Parent user interface.
     * @param im Source image.
     */
    public JDialogTissueSegmentation(ViewUserInterface ui, ModelImage im) {
        // Builds no widgets, so only code paths that skip setVariables, such as setGUIFromParams
        // and callAlgorithm, can be used with this instance.
        userInterface = ui;
        image = im;
        parentFrame = image.getParentFrame();
    }

    /**
     * Empty constructor needed for dynamic instantiation (used during scripting).
     */
    public JDialogTissueSegmentation() {}

    /**
     * Builds a string of all parameters joined by the given separator.
     * 
     * @param sep separator, a space is used when empty
     * @return string of variables
     */
    public String getParameterString(String sep) {

        // An empty separator would run the values together, so it is replaced by a space.
        if (sep.equals(""))
            sep = " ";

        String ret = new String();

        // The 26 values are written in the exact order loadDefaults reads them; adding or moving a
        // field means changing both methods together. With the starting values and "," this begins
        // "3,20,0.01,0.01,2.0,false,0.5,FANTASM,...".
        ret += nClasses + sep;
        ret += nIterations + sep;
        ret += maxDiff + sep;
        ret += smoothing + sep;
        ret += fuzziness + sep;
        ret += addOutliers + sep;
        ret += outlierRatio + sep;
        ret += algoType + sep;
        ret += initMode + sep;
        ret += maskingMode + sep;
        ret += temporal + sep;
        ret += useRegistration + sep;
        ret += topIter + sep;
        ret += firstIter + sep;
        ret += lastIter + sep;
        ret += levels + sep;
        ret += correctType + sep;
        ret += polynomialDegree + sep;
        ret += useEdges + sep;
        ret += edgeSmoothness + sep;
        ret += edgeContrast + sep;
        ret += edgePrior + sep;
        ret += backThreshold + sep;
        ret += cropBackground + sep;
        ret += useRelative + sep;
        ret += outputType;

        return ret;
    }

    // ************************************************************************
    // ***************************** LOAD & SAVE DEFAULTS **********************
    // ************************************************************************

    /**
     * Load the default parameters.
     */
    public void loadDefaults() {

        /** Read defaults file and extract string of parameters.*/
        String parameterString = Preferences.getDialogDefaults(getDialogName());

        // A null string means nothing has been saved for this dialog name, so the field
        // initializers stay in effect.
        if (parameterString != null) {

            try {
                System.out.println(parameterString);

                // Splits on commas only, matching saveDefaults, which builds the string with ","
                // as separator.
                StringTokenizer parser = new StringTokenizer(parameterString, ",");

                // Fields are assigned one by one, so if a later token is missing or fails to
                // parse, the values read before it are kept while the saved entry is removed.
                nClasses = MipavUtil.getInt(parser);
                nIterations = MipavUtil.getInt(parser);
                maxDiff = MipavUtil.getFloat(parser);
                smoothing = MipavUtil.getFloat(parser);
                fuzziness = MipavUtil.getFloat(parser);
                addOutliers = MipavUtil.getBoolean(parser);
                outlierRatio = MipavUtil.getFloat(parser);
                // String tokens are taken as they are, with no check against the lists such as
                // algoTypes or outputTypes.
                algoType = parser.nextToken();
                initMode = parser.nextToken();
                maskingMode = parser.nextToken();
                temporal = MipavUtil.getFloat(parser);
                useRegistration = MipavUtil.getBoolean(parser);
                topIter = MipavUtil.getInt(parser);
                firstIter = MipavUtil.getInt(parser);
                lastIter = MipavUtil.getInt(parser);
                levels = MipavUtil.getInt(parser);
                correctType = parser.nextToken();
                polynomialDegree = MipavUtil.getInt(parser);
                useEdges = MipavUtil.getBoolean(parser);
                edgeSmoothness = MipavUtil.getFloat(parser);
                edgeContrast = MipavUtil.getFloat(parser);
                edgePrior = MipavUtil.getFloat(parser);
                backThreshold = MipavUtil.getFloat(parser);
                cropBackground = MipavUtil.getBoolean(parser);
                useRelative = MipavUtil.getBoolean(parser);
                outputType = parser.nextToken();

            }catch (Exception e) {
                System.out.println("Resetting defaults for dialog: " + getDialogName());
                // Removing the stored entry means the next load finds nothing, and the unread
                // fields keep their starting values.
                Preferences.removeProperty(getDialogName());
            }

        }else {
            System.out.println("no saved dialogs for " + getDialogName());
        }
    }

    /**
     * Saves all of the default fields into the dialog defaults preferences.
     */
    public void saveDefaults() {
        /** Read string of parameters into file.*/
        String parameterString = new String(getParameterString(","));
        System.out.println(parameterString);
        // Saved under the same dialog name that loadDefaults reads, so the next dialog opens with
        // these values.
        Preferences.saveDialogDefaults(getDialogName(), parameterString);
    }


    // *******************************************************************
    // ************************** Initialize ******************************
    // *******************************************************************
    private void init() {
        // Builds every widget from the current field values, lays them out in two tabs, and adds
        // the standard buttons whose commands reach actionPerformed.
        setForeground(Color.black);
        setTitle("Tissue Segmentation");

        labelNClasses = new JLabel("Number of classes ");
        labelNClasses.setForeground(Color.black);
        labelNClasses.setFont(serif12);

        textNClasses = new JTextField(5);
        textNClasses.setText(String.valueOf(nClasses));
        textNClasses.setFont(serif12);	    

        labelType = new JLabel("Algorithm ");
        labelType.setForeground(Color.black);
        labelType.setFont(serif12);

        comboType = new JComboBox(algoTypes);
        comboType.setFont(serif12);
        comboType.setBackground(Color.white);
        comboType.addActionListener(this);
        comboType.setActionCommand("algoType");
        // Setting the selection after addActionListener triggers actionPerformed with "algoType",
        // and that handler reads checkImage, so the image list must be usable at that moment.
        comboType.setSelectedItem(algoType);

        labelMaxIter = new JLabel("Maximum iterations ");
        labelMaxIter.setForeground(Color.black);
        labelMaxIter.setFont(serif12);

        textMaxIter = new JTextField(5);
        textMaxIter.setText(String.valueOf(nIterations));
        textMaxIter.setFont(serif12);	    

        labelMaxDiff = new JLabel("Maximum difference ");
        labelMaxDiff.setForeground(Color.black);
        labelMaxDiff.setFont(serif12);

        textMaxDiff = new JTextField(5);
        textMaxDiff.setText(String.valueOf(maxDiff));
        textMaxDiff.setFont(serif12);

        labelSmoothing = new JLabel("Smoothing parameter ");
        labelSmoothing.setForeground(Color.black);
        labelSmoothing.setFont(serif12);

        textSmoothing = new JTextField(5);
        textSmoothing.setText(String.valueOf(smoothing));
        textSmoothing.setFont(serif12);

        labelFuzzy = new JLabel("Fuzziness coefficient ");
        labelFuzzy.setForeground(Color.black);
        labelFuzzy.setFont(serif12);

        textFuzzy = new JTextField(5);
        textFuzzy.setText(String.valueOf(fuzziness));
        textFuzzy.setFont(serif12);

        labelInit = new JLabel("Initialization ");
        labelInit.setForeground(Color.black);
        labelInit.setFont(serif12);

        comboInit = new JComboBox(initModes);
        comboInit.setFont(serif12);
        comboInit.setBackground(Color.white);
        comboInit.setSelectedItem(initMode);

        labelMasking = new JLabel("Masking mode ");
        labelMasking.setForeground(Color.black);
        labelMasking.setFont(serif12);

        comboMasking = new JComboBox(maskingModes);
        comboMasking.setFont(serif12);
        comboMasking.setBackground(Color.white);
        comboMasking.setSelectedItem(maskingMode);

        checkInhomog = new JCheckBox("Correct inhomogeneity");
        checkInhomog.setFont(serif12);

        // The checkbox mirrors correctType: "none" stands for no inhomogeneity correction, and any
        // other mode turns it on.
        if (correctType.equals("none")) {
            checkInhomog.setSelected(false);
        }else {
            checkInhomog.setSelected(true);
        }

        labelPolyDeg = new JLabel("Inhomogeneity field degree ");
        labelPolyDeg.setForeground(Color.black);
        labelPolyDeg.setFont(serif12);

        comboPolyDeg = new JComboBox(polynomialDegrees);
        comboPolyDeg.setFont(serif12);
        comboPolyDeg.setBackground(Color.white);
        // Combo items are strings, so the int degree is turned into a string to find the match.
        comboPolyDeg.setSelectedItem("" + polynomialDegree);

        labelCorrection = new JLabel("Inhomogeneity mode ");
        labelCorrection.setForeground(Color.black);
        labelCorrection.setFont(serif12);

        comboCorrection = new JComboBox(correctTypes);
        comboCorrection.setFont(serif12);
        comboCorrection.setBackground(Color.white);
        comboCorrection.setSelectedItem(correctType);

        checkCrop = new JCheckBox("Background cropping");
        checkCrop.setFont(serif12);

        checkCrop.setSelected(cropBackground);

        labelResult = new JLabel("Output ");
        labelResult.setForeground(Color.black);
        labelResult.setFont(serif12);

        comboResult = new JComboBox(outputTypes);
        comboResult.setSelectedItem(outputType);
        comboResult.setFont(serif12);
        comboResult.setBackground(Color.white);

        labelSignal = new JLabel("Background threshold ");
        labelSignal.setForeground(Color.black);
        labelSignal.setFont(serif12);

        textSignal = new JTextField(5);
        textSignal.setText(String.valueOf(backThreshold));
        textSignal.setFont(serif12);	

        checkRelative = new JCheckBox("Use relative values");
        checkRelative.setFont(serif12);

        checkRelative.setSelected(useRelative);

        scrollImage = new JScrollPane();
        scrollImage.setMaximumSize(new Dimension(200, 200));
        scrollImage.setPreferredSize(new Dimension(100, 100));
        scrollImage.setMinimumSize(new Dimension(30, 30));

        // Runs after scrollImage is created because it sets viewPanel into that scroll pane.
        displayImageList();

        mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());	    

        imagePanel = new JPanel();
        imagePanel.setLayout(new GridBagLayout());	    

        parameterPanel = new JPanel();
        parameterPanel.setLayout(new GridBagLayout());

        // One constraints object is reused for every add, so each add sets again every property it
        // depends on; values such as gridwidth carry over otherwise.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 0);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(labelNClasses, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        mainPanel.add(textNClasses, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(labelType, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        mainPanel.add(comboType, gbc);

        // The checkboxes start in column 1 and may span two columns, so they line up under the
        // value widgets.
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        mainPanel.add(checkInhomog, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        mainPanel.add(checkCrop, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(labelResult, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        mainPanel.add(comboResult, gbc);

        // The parameters tab starts its own grid at row 0; row 1 is left empty, with rows 0 and 2
        // to 9 used.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(labelSmoothing, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(textSmoothing, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        parameterPanel.add(labelMaxDiff, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(textMaxDiff, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(labelMaxIter, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(textMaxIter, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(labelInit, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(comboInit, gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(labelMasking, gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(comboMasking, gbc);

        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(labelPolyDeg, gbc);

        gbc.gridx = 1;
        gbc.gridy = 6;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(comboPolyDeg, gbc);

        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(labelCorrection, gbc);

        gbc.gridx = 1;
        gbc.gridy = 7;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(comboCorrection, gbc);

        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(labelSignal, gbc);

        gbc.gridx = 1;
        gbc.gridy = 8;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(textSignal, gbc);

        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        parameterPanel.add(labelFuzzy, gbc);

        gbc.gridx = 1;
        gbc.gridy = 9;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        parameterPanel.add(textFuzzy, gbc);

        // The scroll list fills its cell both ways, so the image list grows with the panel.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        imagePanel.add(scrollImage, gbc);
        
        tabPane = new JTabbedPane();
        tabPane.setForeground(Color.black);
        tabPane.add("main", mainPanel);
        tabPane.add("parameters", parameterPanel);

        getContentPane().add(tabPane);         
        getContentPane().add(buildButtons(), BorderLayout.SOUTH);

        // Packing after both tabs and the button bar are added sizes the dialog to the largest
        // tab.
        pack();
        System.gc();
    }

    /**
     * Display a list of all input images.
     */
    void displayImageList() {
        // Lists the open, non-color images that have as many dimensions as the source, as
        // checkboxes with an order label each; the boxes are enabled only when dataType is not
        // "single_image".
        Enumeration names;
        int i;
        ModelImage registeredImage;
        String imageName;

        // The first pass only counts eligible images so the arrays can be sized; the second pass
        // fills them.
        names = userInterface.getRegisteredImageNames();
        nImage = 0;

        while (names.hasMoreElements()) {
            imageName = (String) names.nextElement();
            registeredImage = userInterface.getRegisteredImageByName(imageName);

            // An image is eligible only if a frame shows it, its dimension count equals the
            // source's, and it is not color; the second pass must apply the same test or the
            // indices stop matching.
            if ((userInterface.getFrameContainingImage(registeredImage) != null) && image.getNDims() == registeredImage.getNDims()  && !registeredImage.isColorImage()) {
                nImage++;
            }
        }

        checkImage = new JCheckBox[nImage];
        labelOrder = new JLabel[nImage];
        order = new int[nImage];

        for (i = 0; i < nImage; i++) {
            // -1 marks "not selected"; selected images get 0-based positions from actionPerformed.
            order[i] = -1;
        }
        i = 0;
        // Enumerations cannot be rewound, so a fresh one is fetched for the second pass.
        names = userInterface.getRegisteredImageNames();

        while (names.hasMoreElements()) {
            imageName = (String) names.nextElement();
            registeredImage = userInterface.getRegisteredImageByName(imageName);

            if ((userInterface.getFrameContainingImage(registeredImage) != null) && image.getNDims() == registeredImage.getNDims() && !registeredImage.isColorImage()) {
                checkImage[i] = new JCheckBox(imageName);
                checkImage[i].setFont(serif12);
                checkImage[i].setSelected(false);
                checkImage[i].addActionListener(this);
                // The index in the command string is how actionPerformed finds which checkbox
                // fired.
                checkImage[i].setActionCommand("Image " + i);

                labelOrder[i] = new JLabel(".");
                labelOrder[i].setFont(serif12);
                labelOrder[i].setBackground(Color.white);

                if (dataType.equals("single_image")) {
                    checkImage[i].setEnabled(false);
                    labelOrder[i].setEnabled(false);	
                }else {
                    checkImage[i].setEnabled(true);
                    labelOrder[i].setEnabled(true);		    	
                }
                i++;
            }
        }

        viewPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;

        // Each row puts the order label in a fixed-width column 0 and the checkbox in column 1,
        // which takes the spare width.
        for (i = 0; i < nImage; i++) {
            gbc.gridy = i;

            gbc.gridx = 0;

            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            viewPanel.add(labelOrder[i], gbc);

            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            viewPanel.add(checkImage[i], gbc);
        }

        scrollImage.setViewportView(viewPanel);
        scrollImage.revalidate();
        pack();
    }

    /**
     * Accessor that returns the result images.
     * 
     * @return resultImage segmentation, bias field correction result and edge images.
     */
    public ModelImage[] getResultImage() {
        // Returns the array itself, laid out as callAlgorithm allocated it; it is null before a
        // run or after a failed run.
        return resultImage;
    }

    /**
     * Nothing to do.
     */
    public void setParameters() {

    }

    // ************************************************************************
    // ************************* Event Processing ******************************
    // ************************************************************************

    /**
     * Closes dialog box when the OK button is pressed and calls the algorithm.
     * 
     * @param event Event that triggered function.
     */
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // Starts only when every field is valid; on invalid input setVariables returns false and
        // the dialog stays open.
        if (command.equals("OK")) {

            if (setVariables()) {
                callAlgorithm();
            }

        }else if (command.equals("Cancel")) {
            dispose();
        }else if (command.equals("Help")) {
            MipavUtil.showHelp("10027");
        }else if (command.equals("algoType")) {
            algoType = (String) comboType.getSelectedItem();

            // Re-applies the same enable rule as displayImageList each time the algorithm changes.
            if (dataType.equals("single_image")) {

                for (int i = 0; i < nImage; i++) {				
                    checkImage[i].setEnabled(false);
                    labelOrder[i].setEnabled(false);
                }
            }else {

                for (int i = 0; i < nImage; i++) {				
                    checkImage[i].setEnabled(true);
                    labelOrder[i].setEnabled(true);
                }
            }
        }else {

            // Any other command is matched against "Image i" to keep the selection order dense:
            // positions always run 0 to nOrder - 1 with no gaps.
            for (int i = 0; i < nImage; i++) {

                if (command.equals("Image " + i)) {

                    // A newly checked image goes to the end. Example: checking A, B, C gives
                    // orders 0, 1, 2 and labels 1, 2, 3.
                    if (checkImage[i].isSelected()) {	    				
                        order[i] = nOrder;
                        labelOrder[i].setText("" + (nOrder + 1));
                        nOrder++;
                    }else {

                        // Unchecking moves every later image up one place. Continuing the example,
                        // unchecking A makes B 0 and C 1, their labels 1 and 2, and nOrder 2;
                        // setVariables needs this because it uses order[i] as an array index.
                        for (int j = 0; j < nImage; j++) {

                            if (order[j] > order[i]) {
                                order[j]--;
                                labelOrder[j].setText("" + (order[j] + 1));
                            }
                        }
                        order[i] = -1;
                        labelOrder[i].setText(".");
                        nOrder--;
                    }
                }
            }
        }
    }

    /**
     * Called by the algorithm when it has completed or failed to complete, so that the dialog can display the result images and/or clean up.
     * @param algorithm Algorithm that finished.
     */
    public void algorithmPerformed(AlgorithmBase algorithm) {

        int imageNum;
        ViewJFrameImage[] imageFrame;

        // Defaults are saved only when the preference is on, the dialog has an owner, and the run
        // does not come from a script.
        if (Preferences.isPreference("SaveDefaults") && (getOwner() != null) && !isScriptRunning()) {
            saveDefaults();
        }

        // Only the "longitudinal" data type gives each input its own block of resultNumber images;
        // otherwise a single block is shown.
        if ((dataType.equals("longitudinal"))) {
            imageNum = imageNumber;
        }else {
            imageNum = 1;
        }
        imageFrame = new ViewJFrameImage[resultNumber * imageNumber];

        if (algorithm instanceof AlgorithmFantasm || algorithm instanceof AlgorithmKmeansSegmentation || algorithm instanceof AlgorithmEMSegmentation || algorithm instanceof AlgorithmEMvSegmentation || algorithm instanceof AlgorithmEMpvSegmentation) {
            // Removes any mask left on the source by the segmentation before the results are
            // shown.
            image.clearMask();

            if ((algorithm.isCompleted() == true) && (resultImage != null)) {

                // The algorithm has completed and produced a new image
                // that is
                // to be placed in a new frame.

                for (int i = 0; i < resultNumber * imageNum; i++) {
                    // Copies file information from the source to each result before it gets its
                    // own frame.
                    updateFileInfo(image, resultImage[i]);

                    resultImage[i].clearMask();

                    try {
                        // This method is for an algorithm
                        // that
                        // creates a new image in a new
                        // frame
                        imageFrame[i] = new ViewJFrameImage(resultImage[i], null, new Dimension(610, 200 + i * 20));
                    }catch (OutOfMemoryError error) {
                        System.gc();
                        // A frame that cannot be made only loses its display; the loop goes on to
                        // the rest of the results.
                        JOptionPane.showMessageDialog(null, "Out of memory: unable to open new frame", "Error", JOptionPane.ERROR_MESSAGE);
                    }

                }

            }else if (resultImage != null) {

                // algorithm failed to produce result image
                // so dispose of image memory

                for (int i = 0; i < resultNumber * imageNum; i++) {

                    // After a failure some entries may be null, so each is checked before its
                    // memory is released.
                    if (resultImage[i] != null) {
                        resultImage[i].disposeLocal();
                        resultImage[i] = null;
                    }
                }
                resultImage = null;
                System.gc();
            }

            if (algorithm.isCompleted()) {
                // Only a completed run is recorded in the script, through storeParamsFromGUI.
                insertScriptLine();
            }
        }

        // Releases the algorithm and closes the dialog whether it succeeded or not.
        algorithm.finalize();
        algorithm = null;
        dispose();
    }

    /**
     * Reads and checks the values entered in the dialog.
     * 
     * @return true if all values are valid
     */
    private boolean setVariables() {

        // Checks each text field in turn; the first invalid one gets focus with its text selected,
        // and the method returns false. Fields accepted before it have already been written.
        String tmpStr;

        tmpStr = textNClasses.getText();
        // Accepts 1 to 20 classes; callAlgorithm uses this count for the number of result images.
        if (testParameter(tmpStr, 1, 20)) {
            nClasses = Integer.valueOf(tmpStr).intValue();
        }else {
            textNClasses.requestFocus();
            textNClasses.selectAll();

            return false;
        }

        tmpStr = textMaxIter.getText();
        // Allows 0 to 1000 iterations.
        if (testParameter(tmpStr, 0, 1000)) {
            nIterations = Integer.valueOf(tmpStr).intValue();
        }else {
            textMaxIter.requestFocus();
            textMaxIter.selectAll();

            return false;
        }

        tmpStr = textMaxDiff.getText();
        if (testParameter(tmpStr, 0, 10)) {
            maxDiff = Float.valueOf(tmpStr).floatValue();
        }else {
            textMaxDiff.requestFocus();
            textMaxDiff.selectAll();

            return false;
        }

        tmpStr = textSmoothing.getText();
        if (testParameter(tmpStr, 0, 10000)) {
            smoothing = Float.valueOf(tmpStr).floatValue();
        }else {
            textSmoothing.requestFocus();
            textSmoothing.selectAll();

            return false;
        }

        tmpStr = textFuzzy.getText();
        // The lower bound of 1.001 keeps the fuzziness coefficient above 1.
        if (testParameter(tmpStr, 1.001, 10)) {
            fuzziness = Float.valueOf(tmpStr).floatValue();
        }else {
            textFuzzy.requestFocus();
            textFuzzy.selectAll();

            return false;
        }

        if (checkCrop.isSelected()) {
            cropBackground = true;
        }else {
            cropBackground = false;
        }

        tmpStr = textSignal.getText();
        // Background threshold may be anything from -100000 to 100000.
        if (testParameter(tmpStr, -100000, 100000)) {
            backThreshold = Float.valueOf(tmpStr).floatValue();
        }else {
            textSignal.requestFocus();
            textSignal.selectAll();

            return false;
        }

        if (checkRelative.isSelected()) {
            useRelative = true;
        }else {
            useRelative = false;
        }

        outputType = (String) comboResult.getSelectedItem();    
        initMode = (String) comboInit.getSelectedItem();		
        maskingMode = (String) comboMasking.getSelectedItem();
        // Unchecked inhomogeneity correction stores "none", so callAlgorithm creates no field
        // images.
        if (checkInhomog.isSelected()) {
            correctType = (String) comboCorrection.getSelectedItem();
        }else {
            correctType = "none";
        }

        polynomialDegree = Integer.valueOf((String) comboPolyDeg.getSelectedItem()).intValue();

        algoType = (String) comboType.getSelectedItem();

        // In single-image mode the source is the only input; otherwise the checked images are
        // gathered.
        if (dataType.equals("single_image")) {
            imageNumber = 1;
            images = new ModelImage[imageNumber];
            images[0] = image;	    
        }else {
            imageNumber = 0;

            for (int i = 0; i < nImage; i++) {

                if (checkImage[i].isSelected()) {
                    imageNumber++;
                }
            }

            // At least one image must be checked; the images tab is selected so the user can pick
            // one.
            if (imageNumber == 0) {
                tabPane.setSelectedComponent(imagePanel);
                imageListPanel.requestFocus();
                return false;
            }else {
                images = new ModelImage[imageNumber];

                for (int i = 0; i < nImage; i++) {

                    if (checkImage[i].isSelected()) {
                        // order[i] puts each checked image at its selection position. Because
                        // positions are dense, every slot from 0 to imageNumber - 1 is filled.
                        images[order[i]] = userInterface.getRegisteredImageByName(checkImage[i].getText());	
                    }
                }
            }		    	
        }

        return true;
    }

    /**
     * Once all the necessary variables are set, creates the result images and calls the selected tissue segmentation algorithm.
     */
    protected void callAlgorithm() {
        // Works out how many result images one input needs, allocates and names them in a fixed
        // order, then builds and starts the selected algorithm.
        String name = makeImageName(image.getImageName(), "");
        AlgorithmBase algorithm = null;
        String post = "";

        // resultNumber must equal the images the loop below creates for one input. Example with 3
        // classes, no outliers, "centroids", single image, no edges: hard gives 1, fuzzy 3, both
        // 4, and all results 4 + 1 field = 5.
        resultNumber = 0;
        if (outputType.equals("hard_segmentation")) {
            resultNumber = 1;
        }else if (outputType.equals("fuzzy_segmentation")) {
            resultNumber = nClasses;

            if (addOutliers) {
                resultNumber++;
            }
        }else {
            // Both the all-results mode and the fuzzy-and-hard mode hold the nClasses membership
            // maps plus one hard segmentation.
            resultNumber = nClasses + 1;

            if (addOutliers) {
                resultNumber++;
            }

            if (outputType.equals("all_result_images")) {

                if (correctType.equals("image") || correctType.equals("centroids")) {

                    if (dataType.equals("multichannel")) {
                        // "image" and "centroids" correction adds one field image per input
                        // channel, or one in single-image mode.
                        resultNumber += imageNumber;
                    }else {
                        resultNumber++;
                    }
                }else if ((correctType.equals("separate"))) {

                    if (dataType.equals("multichannel")) {
                        // "separate" correction adds one field per class, times the number of
                        // channels for multichannel data.
                        resultNumber += imageNumber * nClasses;
                    }else {
                        resultNumber += nClasses;
                    }
                }

                if (useEdges) {
                    // Edges add three images, one for each of the x, y and z directions.
                    resultNumber += 3;
                }
            }
        }

        int imageNum;

        if ((dataType.equals("longitudinal"))) {
            imageNum = imageNumber;
        }else {
            imageNum = 1;
        }

        // The suffix names the algorithm; the data-type check below replaces it for longitudinal
        // and multichannel data.
        if (algoType.equals("FANTASM")) {
            post = "_fcm";
        }else if (algoType.equals("EM")) {
            post = "_em";
        }else if (algoType.equals("EMv")) {
            post = "_emv";
        }else if (algoType.equals("EMpv")) {
            post = "_empv";
        }else if (algoType.equals("K-means")) {
            post = "_km";
        }

        if (dataType.equals("longitudinal")) {
            post = "_long";
        }else if (dataType.equals("multichannel")) {
            post = "_multi";
        }

        // Outputs share the source's first two or three extents; any image of more than two
        // dimensions gets the first three.
        if (image.getNDims() == 2) {
            destExtents = new int[2];
            destExtents[0] = (image.getExtents())[0];
            destExtents[1] = (image.getExtents())[1];
        }else {
            destExtents = new int[3];
            destExtents[0] = (image.getExtents())[0];
            destExtents[1] = (image.getExtents())[1];
            destExtents[2] = (image.getExtents())[2];
        }

        try {
            resultImage = new ModelImage[resultNumber * imageNum];

            // presentNumber is the running slot in resultImage; it has to end at resultNumber *
            // imageNum, matching the count above.
            presentNumber = 0;

            for (int n = 0; n < imageNum; n++) {

                // Per-input layout: class membership maps (float), an optional outlier map, the
                // hard segmentation (unsigned byte), field images, then edge images.
                if (!outputType.equals("hard_segmentation")) {

                    for (int i = 0; i < nClasses; i++) {
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_class" + (i + 1)));	
                    }

                    if (addOutliers) {
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_out"));
                    }
                }

                if (!outputType.equals("fuzzy_segmentation")) {
                    resultImage[presentNumber++] = new ModelImage(ModelImage.UBYTE, destExtents, makeImageName(images[n].getImageName(), post + "_seg"));	
                }

                if (outputType.equals("all_result_images")) {

                    if (correctType.equals("image") || correctType.equals("centroids")) {

                        if (dataType.equals("multichannel")) {

                            for (int i = 0; i < imageNumber; i++) {
                                resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_field"));
                            }
                        }else {
                            resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_field"));
                        }
                    }else if ((correctType.equals("separate"))) {

                        // For separate correction on multichannel data, one field per class is
                        // made for each channel, and each is named after its channel, not after
                        // input n.
                        if (dataType.equals("multichannel")) {

                            for (int i = 0; i < imageNumber; i++) {

                                for (int j = 0; j < nClasses; j++) {	
                                    resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[i].getImageName(), post + "_field" + (j + 1)));
                                } 
                            }	    		
                        }else {

                            for (int j = 0; j < nClasses; j++) {	
                                resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_field" + (j + 1)));
                            }	    		
                        }
                    }

                    if (useEdges) {
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_edgeX"));
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_edgeY"));
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents, makeImageName(images[n].getImageName(), post + "_edgeZ"));
                    }
                }
            }

            // Each algorithm gets the whole resultImage array and resultNumber, and uses images[0]
            // as its input. Only FANTASM takes the fuzziness value.
            if ((algoType.equals("FANTASM"))) {

                algoFantasm = new AlgorithmFantasm(resultImage, images[0], resultNumber, initMode, outputType, nClasses, nIterations, maxDiff, smoothing, fuzziness, addOutliers, outlierRatio, correctType, polynomialDegree, useEdges, edgeSmoothness, edgeContrast, edgePrior, cropBackground, backThreshold, useRelative, false);

                algorithm = algoFantasm;	    
            }else if (algoType.equals("K-means")) {
                algoKmeans = new AlgorithmKmeansSegmentation(resultImage, images[0], resultNumber, initMode, outputType, nClasses, nIterations, maxDiff, smoothing, addOutliers, outlierRatio, correctType, polynomialDegree, useEdges, edgeSmoothness, edgeContrast, edgePrior, cropBackground, backThreshold, useRelative, false);

                algorithm = algoKmeans;	    	
            }else if (algoType.equals("EM")) {
                // The three EM choices use the same class and differ only in the last two flags:
                // (true, true) for EM, (true, false) for EMv, (false, false) for EMpv.
                algoEM = new AlgorithmEMSegmentation(resultImage, images[0], resultNumber, initMode, outputType, nClasses, nIterations, maxDiff, smoothing, addOutliers, outlierRatio, correctType, polynomialDegree, useEdges, edgeSmoothness, edgeContrast, edgePrior, cropBackground, backThreshold, useRelative, false, true, true);

                algorithm = algoEM;
            }else if (algoType.equals("EMv")) {
                algoEMv = new AlgorithmEMSegmentation(resultImage, images[0], resultNumber, initMode, outputType, nClasses, nIterations, maxDiff, smoothing, addOutliers, outlierRatio, correctType, polynomialDegree, useEdges, edgeSmoothness, edgeContrast, edgePrior, cropBackground, backThreshold, useRelative, false, true, false);

                algorithm = algoEMv;	    	
            }else if (algoType.equals("EMpv")) {
                algoEMpv = new AlgorithmEMSegmentation(resultImage, images[0], resultNumber, initMode, outputType, nClasses, nIterations, maxDiff, smoothing, addOutliers, outlierRatio, correctType, polynomialDegree, useEdges, edgeSmoothness, edgeContrast, edgePrior, cropBackground, backThreshold, useRelative, false, false, false);

                algorithm = algoEMpv;
            }

            // The listener must be added before the algorithm starts so algorithmPerformed is
            // called when it ends.
            algorithm.addListener(this);
            setVisible(false);


            createProgressBar(image.getImageName(), algorithm);

            if (runInSeparateThread) {

                // startMethod returns false when a thread is already running on this algorithm;
                // that is reported as an error.
                if (algorithm.startMethod(Thread.MIN_PRIORITY) == false) {
                    MipavUtil.displayError("A thread is already running on this object");
                }
            }else {
                // Without a separate thread the run blocks here, and algorithmPerformed is called
                // before this method returns.
                algorithm.run();
            }
        }catch (OutOfMemoryError error) {

            // Frees any result images already allocated before the failure, so a partial array
            // does not keep its memory.
            if (resultImage != null) {

                for (int i = 0; i < resultNumber * imageNum; i++) {

                    if (resultImage[i] != null) {
                        resultImage[i].disposeLocal();
                        resultImage[i] = null;
                    }
                }
                resultImage = null;
            }
            System.gc();
            MipavUtil.displayError("Dialog Tissue Segmentation: unable to allocate enough memory");

            return;
        }
    }

//  Stores the result images in the script runner for retrieval in the script editor
    protected void doPostAlgorithmActions() {
        // Only the first resultNumber images, one input's block, go to the script runner.
        for (int j=0; j<resultNumber; j++) { 
            AlgorithmParameters.storeImageInRunner(getResultImage()[j]);
        }
    }

    /*
	 * Pull the parameters out of the script and enter them into the GUI
	 */
    protected void setGUIFromParams() {
        // Inputs are read with a 1-based index, and the first one becomes the source image and
        // supplies the parent frame.
        imageNumber = scriptParameters.getParams().getInt("input_images");
        images = new ModelImage[imageNumber];
        for (int j=0; j<imageNumber; j++) {
            images[j] = scriptParameters.retrieveInputImage(j+1);
        }
        image = images[0];
        userInterface = ViewUserInterface.getReference();
        parentFrame = image.getParentFrame();
        
        // Keys must match storeParamsFromGUI. Settings the script does not hold, such as the
        // outlier, edge and relative-value options, keep their current field values.
        nClasses = scriptParameters.getParams().getInt("classes");
        nIterations = scriptParameters.getParams().getInt("iterations");
        maxDiff = scriptParameters.getParams().getFloat("max_difference");
        smoothing = scriptParameters.getParams().getFloat("smoothing");
        fuzziness = scriptParameters.getParams().getFloat("fuzziness");
        algoType = scriptParameters.getParams().getString("algorithm_type");
        initMode = scriptParameters.getParams().getString("initialization");
        maskingMode = scriptParameters.getParams().getString("masking_mode");
        correctType = scriptParameters.getParams().getString("inhomogeneity_correction");
        polynomialDegree = scriptParameters.getParams().getInt("field_degree");
        cropBackground = scriptParameters.getParams().getBoolean("crop_background");
        backThreshold = scriptParameters.getParams().getFloat("background_threshold");
        outputType = scriptParameters.getParams().getString("output_type");
    }
    /*
	 * Store the parameters from the dialog into a script so that the execution can be repeated
	 */
    protected void storeParamsFromGUI() throws ParserException {
        // The input count is stored first so setGUIFromParams knows how many images to retrieve.
        scriptParameters.getParams().put(ParameterFactory.newParameter("input_images", imageNumber));
        for (int j=0; j<imageNumber; j++) {
            scriptParameters.storeInputImage(images[j]);
        }
        scriptParameters.getParams().put(ParameterFactory.newParameter("output_images", resultNumber));
        // Output images are recorded in resultImage order, the same layout that callAlgorithm
        // created.
        for (int j=0; j<resultNumber; j++) {
            scriptParameters.storeImageInRecorder(resultImage[j]);
        }
        // Stores 13 settings under the keys that setGUIFromParams reads back.
        scriptParameters.getParams().put(ParameterFactory.newParameter("classes", nClasses));
        scriptParameters.getParams().put(ParameterFactory.newParameter("iterations", nIterations));
        scriptParameters.getParams().put(ParameterFactory.newParameter("max_difference", maxDiff));
        scriptParameters.getParams().put(ParameterFactory.newParameter("smoothing", smoothing));
        scriptParameters.getParams().put(ParameterFactory.newParameter("fuzziness", fuzziness));
        scriptParameters.getParams().put(ParameterFactory.newParameter("algorithm_type", algoType));
        scriptParameters.getParams().put(ParameterFactory.newParameter("initialization", initMode));
        scriptParameters.getParams().put(ParameterFactory.newParameter("masking_mode", maskingMode));
        scriptParameters.getParams().put(ParameterFactory.newParameter("inhomogeneity_correction", correctType));
        scriptParameters.getParams().put(ParameterFactory.newParameter("field_degree", polynomialDegree));
        scriptParameters.getParams().put(ParameterFactory.newParameter("crop_background", cropBackground));
        scriptParameters.getParams().put(ParameterFactory.newParameter("background_threshold", backThreshold));
        scriptParameters.getParams().put(ParameterFactory.newParameter("output_type", outputType));
    }

}
