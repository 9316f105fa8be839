/*
 * Collects settings for fuzzy tissue classification in a three-tab Swing dialog, checks them into
 * fields, allocates the result images and runs one of three algorithms: single-image, longitudinal
 * or multichannel. A GUI run goes from the constructor through loadDefaults and init, which builds
 * the image list; pressing OK then calls setVariables and callAlgorithm, and algorithmPerformed
 * opens a frame per result and disposes the dialog. Script runs fill the same fields through
 * setGUIFromParams and record them through storeParamsFromGUI under matching keys. The fields
 * images, imageNumber, resultNumber and resultImage carry state from one step to the next, and
 * saved defaults use one positional comma-separated format.
 */
package edu.sellarel.rad.medic.dialogs;

import edu.sellarel.rad.medic.algorithms.AlgorithmFantasm;
import edu.sellarel.rad.medic.algorithms.AlgorithmFantasmLongitudinal;
import edu.sellarel.rad.medic.algorithms.AlgorithmFantasmMultichannel;
import edu.sellarel.rad.medic.utilities.MedicUtilPublic;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.algorithms.AlgorithmInterface;
import gov.nih.mipav.model.scripting.ParserException;
import gov.nih.mipav.model.scripting.parameters.ParameterFactory;
import gov.nih.mipav.model.structures.ModelImage;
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
 * This dialog widget provides an interface to the Fantasm(s) classification algorithms.
 */
public class JDialogFantasms extends JDialogScriptableBase implements AlgorithmInterface, DialogDefaultsInterface {
    // ~ Instance fields ------------------------------------------------------------------------------------------------

    /** Fuzzy algorithm to generate Fuzzy c Means Membership volumes. */
    private AlgorithmFantasm algo = null;

    /** Fuzzy algorithm to generate Fuzzy c Means Membership volumes. */
    private AlgorithmFantasmLongitudinal algo2 = null;

    /** Fuzzy algorithm to generate Fuzzy c Means Membership volumes. */
    private AlgorithmFantasmMultichannel algo3 = null;

    /** Source image. */
    private ModelImage image;

    /** Image array in case of longitudinal or multichannel data. */
    private ModelImage[] images;

    /** Resultant image. */
    private ModelImage[] resultImage = null;

    /** Number of resultant images. */
    private int resultNumber;

    /** Number of source images. */
    private int imageNumber;

    /**
     * This variable is used to index the memory-consuming resultImage array. It is used to set up the location of
     * results and is counted at setup, not at generation.
     */
    private int presentNumber;

    /** Dscription of destination extents. */
    private int[] destExtents;

    /**
     * Supplies the registered image names and frames that fill the image list. It is set by both
     * frame-taking constructors and by setGUIFromParams, and it must be set before init runs
     * because displayImageList reads it.
     */
    private ViewUserInterface userInterface;

    private String[] titles;

    /** Keeps track of image order. */
    private int[] order;

    /** Number of images selected so far. */
    private int nOrder;

    private int borders = 0;

    /** Number of tissue classes. */
    private int nClasses = 3;

    /** Maximum number of iterations. */
    private int nIterations = 50;

    /** Maximum difference between iterations. */
    private float maxDiff = 0.01f;

    /** Uniform regularization parameter. */
    private float smoothing = 0.01f;

    /** Fuzziness coefficient. */
    private float fuzziness = 2.0f;

    /** Whether to add an Outlier Class. */
    private boolean addOutliers = false;

    /** Outlier class ratio (to calculate outlier class parameter). */
    private float outlierRatio = 0.25f;

    /** Algorithm type (single image, longitudinal or multichannel). */
    private String algoType = "single_image";

    /** Algorithm choices. */
    private String[] algoTypes = new String[] {"single_image", "multichannel", "longitudinal"};

    /** Initialization mode (multiple intensity window, gradient modes or manual). */
    private String initMode = "range";

    /** Initialization choices. */
    private String[] initModes = new String[] {"range", "modes", "manual"};

    /** Scaling mode (scale energy). */
    private String scalingMode = "intensity";

    /** Scaling choices. */
    private String[] scalingModes = new String[] {"intensity", "energy", "variance", "centroids"};

    /** Distance function. */
    private String distanceMode = "Gaussian";

    /** Distance choices. */
    private String[] distanceModes = new String[] {"Gaussian", "Gauss-Rayleigh", "Gauss-Rayleigh2", "Rician"};

    /** Temporal correlation coefficient. */
    private float temporal = 0.05f;

    /** Whether to register images (longitudinal). */
    private boolean useRegistration = false;

    /** Top registration iteration. */
    private int topIter = 10;

    /** First (coarsest) registration iteration count. */
    private int firstIter = 2;

    /** Last (finest) registration iteration count. */
    private int lastIter = 3;

    /** Multigrid levels for registration. */
    private int levels = 3;

    /** Whether to correct intensity inhomogeneity. */
    private boolean correctField = true;

    /** Polynomial degree for inhomogeneity correction. */
    private int polynomialDegree = 3;

    /** Polynomial degree choices. */
    private String[] polynomialDegrees = new String[] {"1", "2", "3", "4"};

    /** Whether to use edges. */
    private boolean useEdges = false;

    /** Edge smoothness factor. */
    private float edgeSmoothness = 0.05f;

    /** Edge contrast factor. */
    private float edgeContrast = 0.05f;

    /** Edge topology (prior) factor. */
    private float edgePrior = 0.001f;

    /** Threshold for background data (in relative scale). */
    private float backThreshold = 0.0f;

    /** Whether to crop background from input image. */
    private boolean cropBackground = true;

    /** Use relative scale for coefficients. */
    private boolean useRelative = true;

    /** Output type (fuzzy, hard or both). */
    private String outputType = "hard_segmentation";

    /** Output choices. */
    private String[] outputTypes = new String[] {"all_result_images", "hard_segmentation", "fuzzy_segmentation",
            "both_fuzzy_&_hard"};

    /** Whether to use energy weighted smoothing. */
    private boolean adaptiveSmoothing = false;

    /** Whether to print messages to screen. */
    private boolean verbose = true;

    // ~ GUI ------------------------------------------------------------------------------------------------------------
    private JTabbedPane tabPane;

    /**
     * Content of the "main" tab: the classification, options and general panels stacked in one
     * column.
     */
    private JPanel mainPanel;

    /**
     * Content of the "images" tab. setVariables brings it to the front when a multichannel or
     * longitudinal run has no image checked.
     */
    private JPanel imagePanel;

    /**
     * Content of the "parameters" tab, holding the numeric classification settings and the
     * outlier, field degree and edge settings.
     */
    private JPanel parameterPanel;

    /** Classification optons panel. */
    private JPanel classifPanel;

    /** Number of tissue classes input field. */
    private JTextField textNClasses;

    /** Number of tissue classes label. */
    private JLabel labelNClasses;

    /** Algorithm type combo box. */
    private JComboBox comboType;

    /** Algorithm type label. */
    private JLabel labelType;

    /** Classification parameters optons panel. */
    private JPanel classifParamPanel;

    /** Max iterations input field. */
    private JTextField textMaxIter;

    /** Max iterations label. */
    private JLabel labelMaxIter;

    /** Max difference between iterations input field. */
    private JTextField textMaxDiff;

    /** Max difference between iterations label. */
    private JLabel labelMaxDiff;

    /** Uniform volume regularization input field. */
    private JTextField textSmoothing;

    /** Uniform volume regularization label. */
    private JLabel labelSmoothing;

    /** Fuzziness coefficient input field. */
    private JTextField textFuzzy;

    /** Fuzziness coefficient label. */
    private JLabel labelFuzzy;

    /** Temporal correlation coefficient input field. */
    private JTextField textTemporal;

    /** Temporal correlation coefficient label. */
    private JLabel labelTemporal;

    /** Initialization mode combo box. */
    private JComboBox comboInit;

    /** Initialization mode label. */
    private JLabel labelInit;

    /** Scaling mode combo box. */
    private JComboBox comboScaling;

    /** Scaling mode label. */
    private JLabel labelScaling;

    /** Whether to use energy weighted smoothing. */
    private JCheckBox checkAdaptive;

    /** General options panel. */
    private JPanel generalPanel;

    /** Background cropping check box. */
    private JCheckBox checkCrop;

    /** Output combo box. */
    private JComboBox comboResult;

    /** Output type label. */
    private JLabel labelResult;

    /** General parameters panel. */
    private JPanel generalParamPanel;

    /** Background threshold input field. */
    private JTextField textSignal;

    /** Background threshold label. */
    private JLabel labelSignal;

    /** Whether to use relative values. */
    private JCheckBox checkRelative;

    // ~ GUI Options -----------------------------------------------------------------------------------
    /** Options panel. */
    private JPanel optionPanel;

    /** Whether to account for inhomogeneity? */
    private JCheckBox checkInhomog;

    /** Whether to use an outlier class. */
    private JCheckBox checkOutliers;

    /** Whether to detect edges. */
    private JCheckBox checkEdges;

    /** Distance function combo box. */
    private JComboBox comboDistance;

    /** Distance mode label. */
    private JLabel labelDistance;

    /** Options panel. */
    private JPanel optionParamPanel;

    /** Inhomogeneity field degree combo box. */
    private JComboBox comboPolyDeg;

    /** Inhomogeneity field degree label. */
    private JLabel labelPolyDeg;

    /** Outlier level input field. */
    private JTextField textOutliers;

    /** Outlier level label. */
    private JLabel labelOutliers;

    /** Registration options panel. */
    private JPanel registrationPanel;

    /** Whether to use registration (for longitudinal)? */
    private JCheckBox checkRegister;

    // ~ GUI Registration -----------------------------------------------------------------------------------
    /** Registration top level iteration count input field. */
    private JTextField textTopIter;

    /** Registration coarsest level iteration count input field. */
    private JTextField textFirstIter;

    /** Registration finest level iteration count input field. */
    private JTextField textLastIter;

    /** Registration iteration labels line. */
    private JLabel labelRegIter;

    /** Multigrid levels input field. */
    private JTextField textRegLevels;

    /** Multigrid levels label. */
    private JLabel labelRegLevels;

    /** Edge smoothness input field */
    private JTextField textEdgeSmoothing;

    /** Edge smoothness label. */
    private JLabel labelEdgeSmoothing;

    /** Edge contrast input field. */
    private JTextField textEdgeContrast;

    /** Edge contrast label. */
    private JLabel labelEdgeContrast;

    /** Edge prior input field. */
    private JTextField textEdgePrior;

    /** Edge prior label. */
    private JLabel labelEdgePrior;

    /** Image list panel. */
    private JPanel imageListPanel;

    /** Image select check boxes. */
    private JCheckBox[] checkImage;

    /** Image order labels. */
    private JLabel[] labelOrder;

    /** Image count (for longitudinal dialog). */
    private int nImage = 0;

    /** Image list panel label. */
    private JLabel labelImage;

    /**
     * Grid inside the scroll pane with one row per listed image: the order label in column 0 and
     * the image's check box in column 1, which stretches horizontally.
     */
    private JPanel viewPanel;

    /**
     * Scrolls the image list. displayImageList replaces its viewport view and revalidates it on
     * every call.
     */
    private JScrollPane scrollImage;

    // ~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates new Fuzzy Cmeans Segmentation Dialog and calls init(), which builds the GUI.
     *
     * @param  theParentFrame  Parent frame
     * @param  im              Source image
     */
    public JDialogFantasms(Frame theParentFrame, ModelImage im) {
        // The base dialog is created before the image type is checked, so a rejected image still
        // yields a dialog object, which is disposed at once.
        super(theParentFrame, false);

        // Boolean and color sources are refused before any field is set, so on this branch image
        // stays null and no widgets are built.
        if ((im.getType() == ModelImage.BOOLEAN) || im.isColorImage()) {
            MipavUtil.displayError("Source Image must NOT be Boolean or Color");
            dispose();
        } else {
            image = im;
            // The parent frame is cast to ViewJFrameBase to reach the user interface; init needs
            // it through displayImageList, so this assignment must come before init.
            userInterface = ((ViewJFrameBase) parentFrame).getUserInterface();
            // Defaults are loaded before init so the text fields and combo boxes start from the
            // saved values instead of the field initialisers.
            loadDefaults();
            init();
            // The dialog is shown only once every panel has been built and packed.
            setVisible(true);
        }
    }

    /**
     * Constructor for dialog called via algorithm.
     *
     * @param  UI    The user interface, needed to create the image frame.
     * @param  im    Source image model.
     */
    public JDialogFantasms(ViewUserInterface UI, ModelImage im) {
        // This constructor builds no widgets, so actionPerformed and setVariables cannot be used
        // on an instance made this way; the fields keep their initial values until something else
        // sets them.
        super();
        userInterface = UI;
        image = im;
        // The parent frame is taken from the image, since no frame is passed in.
        parentFrame = image.getParentFrame();
    }

    /** Empty constructor to be used instead of full constructor if frame not already built. */
    public JDialogFantasms() { }

    // ~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Assembles an adistic string containing the algorithm's parameters.
     *
     * @param   separator  A separator between the parameters
     *
     * @return  A string with all the parameters
     */
    public String getParameterString(String separator) {

        // An empty separator becomes a single space so that consecutive values never run together.
        if (separator.equals("")) {
            separator = " ";
        }

        // Appends 28 values in a fixed order that loadDefaults reads back position by position.
        // With the default fields and a comma separator the result is
        // 3,50,0.01,0.01,2.0,false,0.25,single_image,range,intensity,0.05,false,10,2,3,3,true,3,false,0.05,0.05,0.001,Gaussian,0.0,true,true,false,hard_segmentation.
        String parameters = new String();
        parameters += (nClasses + separator);
        parameters += (nIterations + separator);
        parameters += (maxDiff + separator);
        parameters += (smoothing + separator);
        parameters += (fuzziness + separator);
        parameters += (addOutliers + separator);
        parameters += (outlierRatio + separator);
        // The three mode strings are written as they are held; none of the choice arrays contains
        // a comma, so each stays a single token when saved.
        parameters += (algoType + separator);
        parameters += (initMode + separator);
        parameters += (scalingMode + separator);
        parameters += (temporal + separator);
        parameters += (useRegistration + separator);
        parameters += (topIter + separator);
        parameters += (firstIter + separator);
        parameters += (lastIter + separator);
        parameters += (levels + separator);
        parameters += (correctField + separator);
        parameters += (polynomialDegree + separator);
        parameters += (useEdges + separator);
        parameters += (edgeSmoothness + separator);
        parameters += (edgeContrast + separator);
        parameters += (edgePrior + separator);
        parameters += (distanceMode + separator);
        parameters += (backThreshold + separator);
        parameters += (cropBackground + separator);
        parameters += (useRelative + separator);
        parameters += (adaptiveSmoothing + separator);
        // The last value has no trailing separator, so a tokenizer on the separator sees exactly
        // 28 tokens.
        parameters += (outputType);

        return parameters;
    }

    /**
     * Load saved defaults.
     */
    public void loadDefaults() {
        // A null result means nothing has been saved under this dialog's name, and the
        // initialisers stay in force.
        String defaultsString = Preferences.getDialogDefaults(getDialogName());

        if (defaultsString != null) {

            try {
                // The raw stored string is printed to standard output before parsing.
                System.out.println(defaultsString);

                // Splits on commas, the separator that saveDefaults passes to getParameterString.
                StringTokenizer st = new StringTokenizer(defaultsString, ",");

                // Tokens are consumed in exactly the order getParameterString writes them. Adding,
                // removing or moving a parameter in one method without the same change in the
                // other shifts every later value into the wrong field, or makes a read throw.
                nClasses = MipavUtil.getInt(st);
                nIterations = MipavUtil.getInt(st);
                maxDiff = MipavUtil.getFloat(st);
                smoothing = MipavUtil.getFloat(st);
                fuzziness = MipavUtil.getFloat(st);
                addOutliers = MipavUtil.getBoolean(st);
                outlierRatio = MipavUtil.getFloat(st);
                // String tokens are taken as they are, without checking them against algoTypes,
                // initModes or scalingModes. An unknown value is simply not matched by the
                // non-editable combo box in init, and setVariables later reads whatever the combo
                // box shows.
                algoType = st.nextToken();
                initMode = st.nextToken();
                scalingMode = st.nextToken();
                temporal = MipavUtil.getFloat(st);
                useRegistration = MipavUtil.getBoolean(st);
                topIter = MipavUtil.getInt(st);
                firstIter = MipavUtil.getInt(st);
                lastIter = MipavUtil.getInt(st);
                levels = MipavUtil.getInt(st);
                correctField = MipavUtil.getBoolean(st);
                polynomialDegree = MipavUtil.getInt(st);
                useEdges = MipavUtil.getBoolean(st);
                edgeSmoothness = MipavUtil.getFloat(st);
                edgeContrast = MipavUtil.getFloat(st);
                edgePrior = MipavUtil.getFloat(st);
                // distanceMode is the only string read between numeric tokens, so a distance name
                // containing a comma would split and misalign every later value.
                distanceMode = st.nextToken();
                backThreshold = MipavUtil.getFloat(st);
                cropBackground = MipavUtil.getBoolean(st);
                useRelative = MipavUtil.getBoolean(st);
                adaptiveSmoothing = MipavUtil.getBoolean(st);
                outputType = st.nextToken();
            } catch (Exception ex) {
                System.out.println("Resetting defaults for dialog: " + getDialogName());
                Preferences.removeProperty(getDialogName());
            }
        } else {
            // With nothing saved, only a console note is printed.
            System.out.println("no saved dialogs for " + getDialogName());
        }
    }

    /**
     * Save parameters of dialog for future defaults.
     */
    public void saveDefaults() {

        // Saves the same 28 positional values with a comma separator, the exact format
        // loadDefaults parses.
        String defaultsString = new String(getParameterString(","));

        System.out.println(defaultsString);
        // Written under getDialogName, the same key loadDefaults reads and removes.
        Preferences.saveDialogDefaults(getDialogName(), defaultsString);
    }

    /** Builds the dialog GUI. */
    private void init() {
        setForeground(Color.black);
        // Builds every panel from the current field values, lays them out with one shared
        // constraints object and adds the three tabs above the button row.
        setTitle("Fantasm(s)");

        // Classification panel
        classifPanel = new JPanel(new GridBagLayout());
        classifPanel.setBorder(buildTitledBorder("Classification"));

        // Each text field below is seeded with String.valueOf of its field, so values loaded by
        // loadDefaults appear in the form.
        labelNClasses = new JLabel("Number of classes ");
        labelNClasses.setForeground(Color.black);
        labelNClasses.setFont(serif12);
        textNClasses = new JTextField(5);
        textNClasses.setText(String.valueOf(nClasses));
        textNClasses.setFont(serif12);

        labelType = new JLabel("Algorithm ");
        labelType.setForeground(Color.black);
        labelType.setFont(serif12);
        // The combo lists algoTypes, and setSelectedItem picks the stored type when it matches one
        // of them.
        comboType = new JComboBox(algoTypes);
        comboType.setFont(serif12);
        comboType.setBackground(Color.white);
        comboType.setSelectedItem(algoType);

        // Classification parameters panel

        classifParamPanel = new JPanel(new GridBagLayout());
        // A second "Classification" box, placed on the parameters tab for the numeric settings.
        classifParamPanel.setBorder(buildTitledBorder("Classification"));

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

        // The temporal value is passed only to the longitudinal algorithm in callAlgorithm.
        labelTemporal = new JLabel("Temporal correlation ");
        labelTemporal.setForeground(Color.black);
        labelTemporal.setFont(serif12);
        textTemporal = new JTextField(5);
        textTemporal.setText(String.valueOf(temporal));
        textTemporal.setFont(serif12);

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

        // Scaling mode is passed only to the longitudinal and multichannel algorithms.
        labelScaling = new JLabel("Scaling mode ");
        labelScaling.setForeground(Color.black);
        labelScaling.setFont(serif12);
        comboScaling = new JComboBox(scalingModes);
        comboScaling.setFont(serif12);
        comboScaling.setBackground(Color.white);
        comboScaling.setSelectedItem(scalingMode);

        // Energy-adaptive smoothing is passed only to the single-image algorithm.
        checkAdaptive = new JCheckBox("Energy-adaptive smoothing");
        checkAdaptive.setFont(serif12);
        checkAdaptive.setSelected(adaptiveSmoothing);

        optionPanel = new JPanel(new GridBagLayout());
        optionPanel.setBorder(buildTitledBorder("Options"));

        checkOutliers = new JCheckBox("Use outlier class");
        checkOutliers.setFont(serif12);
        checkOutliers.setSelected(addOutliers);

        checkInhomog = new JCheckBox("Correct inhomogeneity");
        checkInhomog.setFont(serif12);
        checkInhomog.setSelected(correctField);

        checkEdges = new JCheckBox("Detect edges");
        checkEdges.setFont(serif12);
        checkEdges.setSelected(useEdges);

        // Distance mode is passed only to the single-image algorithm.
        labelDistance = new JLabel("Distance mode ");
        labelDistance.setForeground(Color.black);
        labelDistance.setFont(serif12);
        comboDistance = new JComboBox(distanceModes);
        comboDistance.setFont(serif12);
        comboDistance.setBackground(Color.white);
        comboDistance.setSelectedItem(distanceMode);

        // Options paramaters panel
        optionParamPanel = new JPanel(new GridBagLayout());
        optionParamPanel.setBorder(buildTitledBorder("Options"));

        labelOutliers = new JLabel("Outlier level ");
        labelOutliers.setForeground(Color.black);
        labelOutliers.setFont(serif12);
        textOutliers = new JTextField(5);
        textOutliers.setText(String.valueOf(outlierRatio));
        textOutliers.setFont(serif12);

        labelPolyDeg = new JLabel("Inhomogeneity field degree ");
        labelPolyDeg.setForeground(Color.black);
        labelPolyDeg.setFont(serif12);
        // The combo holds strings "1" to "4", so the integer degree is turned into a string to
        // match; a degree outside 1 to 4 matches nothing and the first entry, "1", stays selected.
        comboPolyDeg = new JComboBox(polynomialDegrees);
        comboPolyDeg.setFont(serif12);
        comboPolyDeg.setBackground(Color.white);
        comboPolyDeg.setSelectedItem("" + polynomialDegree);

        labelEdgeSmoothing = new JLabel("Edge smoothing ");
        labelEdgeSmoothing.setForeground(Color.black);
        labelEdgeSmoothing.setFont(serif12);
        textEdgeSmoothing = new JTextField(5);
        textEdgeSmoothing.setText(String.valueOf(edgeSmoothness));
        textEdgeSmoothing.setFont(serif12);

        labelEdgeContrast = new JLabel("Edge contrast ");
        labelEdgeContrast.setForeground(Color.black);
        labelEdgeContrast.setFont(serif12);
        textEdgeContrast = new JTextField(5);
        textEdgeContrast.setText(String.valueOf(edgeContrast));
        textEdgeContrast.setFont(serif12);

        labelEdgePrior = new JLabel("Edge prior ");
        labelEdgePrior.setForeground(Color.black);
        labelEdgePrior.setFont(serif12);
        textEdgePrior = new JTextField(5);
        textEdgePrior.setText(String.valueOf(edgePrior));
        textEdgePrior.setFont(serif12);

        // General panel

        generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(buildTitledBorder("General"));

        // Background cropping and its threshold are passed to all three algorithms.
        checkCrop = new JCheckBox("Background cropping");
        checkCrop.setFont(serif12);
        checkCrop.setSelected(cropBackground);

        labelResult = new JLabel("Output ");
        labelResult.setForeground(Color.black);
        labelResult.setFont(serif12);
        comboResult = new JComboBox(outputTypes);
        // The output choice decides how many result images callAlgorithm allocates, so these four
        // strings must stay equal to the literals compared there.
        comboResult.setSelectedItem(outputType);
        comboResult.setFont(serif12);
        comboResult.setBackground(Color.white);

        // General parameters panel
        generalParamPanel = new JPanel(new GridBagLayout());
        generalParamPanel.setBorder(buildTitledBorder("General"));

        labelSignal = new JLabel("Background threshold ");
        labelSignal.setForeground(Color.black);
        labelSignal.setFont(serif12);
        textSignal = new JTextField(5);
        textSignal.setText(String.valueOf(backThreshold));
        textSignal.setFont(serif12);

        // Relative values are passed to the single-image and longitudinal algorithms but not to
        // the multichannel one.
        checkRelative = new JCheckBox("Use relative values");
        checkRelative.setFont(serif12);
        checkRelative.setSelected(useRelative);

        // Image list panel
        imageListPanel = new JPanel(new GridBagLayout());
        imageListPanel.setBorder(buildTitledBorder("Images"));

        // The image list is scrolled inside a box kept between 30 and 200 pixels on each side.
        scrollImage = new JScrollPane();
        scrollImage.setMaximumSize(new Dimension(200, 200));
        scrollImage.setPreferredSize(new Dimension(100, 100));
        scrollImage.setMinimumSize(new Dimension(30, 30));

        // Must run after scrollImage exists, because it installs the list as the scroll pane's
        // view.
        displayImageList();

        // Registration panel
        registrationPanel = new JPanel(new GridBagLayout());
        registrationPanel.setBorder(buildTitledBorder("Registration"));

        checkRegister = new JCheckBox("Register images");
        checkRegister.setFont(serif12);
        checkRegister.setSelected(useRegistration);

        // The label order first|top|last matches the columns 1, 2 and 3 used for textFirstIter,
        // textTopIter and textLastIter further down.
        labelRegIter = new JLabel("Iterations (first|top|last) ");
        labelRegIter.setForeground(Color.black);
        labelRegIter.setFont(serif12);

        textFirstIter = new JTextField(3);
        textFirstIter.setText(String.valueOf(firstIter));
        textFirstIter.setFont(serif12);
        textTopIter = new JTextField(3);
        textTopIter.setText(String.valueOf(topIter));
        textTopIter.setFont(serif12);
        textLastIter = new JTextField(3);
        textLastIter.setText(String.valueOf(lastIter));
        textLastIter.setFont(serif12);

        labelRegLevels = new JLabel("Multigrid levels ");
        labelRegLevels.setForeground(Color.black);
        labelRegLevels.setFont(serif12);
        textRegLevels = new JTextField(5);
        textRegLevels.setText(String.valueOf(levels));
        textRegLevels.setFont(serif12);

        // One GridBagConstraints object is reused for every add. Each add takes a copy of its
        // current state, so any setting not reset before an add carries over from the previous
        // one.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;

        // Rows in these panels follow one pattern: a label in column 0 that stretches, then a
        // field in column 1 with weight 0, anchored east.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        classifPanel.add(labelNClasses, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        classifPanel.add(textNClasses, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        classifPanel.add(labelType, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        classifPanel.add(comboType, gbc);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        classifParamPanel.add(labelSmoothing, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        classifParamPanel.add(textSmoothing, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        classifParamPanel.add(labelTemporal, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        classifParamPanel.add(textTemporal, gbc);


        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        classifParamPanel.add(labelMaxDiff, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        classifParamPanel.add(textMaxDiff, gbc);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.anchor = GridBagConstraints.EAST;
        classifParamPanel.add(labelMaxIter, gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        classifParamPanel.add(textMaxIter, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        classifParamPanel.add(labelInit, gbc);
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        classifParamPanel.add(comboInit, gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        classifParamPanel.add(labelScaling, gbc);
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        classifParamPanel.add(comboScaling, gbc);

        // The check box spans both columns, so gridwidth is set back to 1 for the next row.
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        classifParamPanel.add(checkAdaptive, gbc);

        // Row 9 follows row 6; rows 7 and 8 hold nothing and GridBagLayout gives empty rows no
        // height, so the fuzziness row sits directly below the check box.
        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        classifParamPanel.add(labelFuzzy, gbc);
        gbc.gridx = 1;
        gbc.gridy = 9;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        classifParamPanel.add(textFuzzy, gbc);


        // The options panel stacks the three check boxes in column 0, then the distance row with
        // its combo box in column 1.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        optionPanel.add(checkOutliers, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        optionPanel.add(checkInhomog, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        optionPanel.add(checkEdges, gbc);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        optionPanel.add(labelDistance, gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        optionPanel.add(comboDistance, gbc);

        // Options parameters panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        optionParamPanel.add(labelOutliers, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        optionParamPanel.add(textOutliers, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        optionParamPanel.add(labelPolyDeg, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        optionParamPanel.add(comboPolyDeg, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        optionParamPanel.add(labelEdgeSmoothing, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        optionParamPanel.add(textEdgeSmoothing, gbc);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        optionParamPanel.add(labelEdgeContrast, gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        optionParamPanel.add(textEdgeContrast, gbc);
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        optionParamPanel.add(labelEdgePrior, gbc);
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        optionParamPanel.add(textEdgePrior, gbc);

        // General options panel
        gbc.gridx = 0;
        // weightx and fill are not reset here, so the crop check box inherits weight 0 and no fill
        // from the edge prior field added just before.
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;

        generalPanel.add(checkCrop, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        generalPanel.add(labelResult, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        generalPanel.add(comboResult, gbc);

        // General parameters panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        // The relative-values check box spans two columns with no fill, keeping the weight of 0
        // left by the previous add.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        generalParamPanel.add(checkRelative, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        generalParamPanel.add(labelSignal, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        generalParamPanel.add(textSignal, gbc);

        // Registration options panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;

        registrationPanel.add(checkRegister, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        registrationPanel.add(labelRegLevels, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        // The levels field spans three columns, the width used by the three iteration fields in
        // the next row.
        gbc.gridwidth = 3;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        registrationPanel.add(textRegLevels, gbc);


        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        registrationPanel.add(labelRegIter, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        registrationPanel.add(textFirstIter, gbc);

        // The top and last iteration fields reuse the weight, fill and anchor set for
        // textFirstIter and change only the column.
        gbc.gridx = 2;
        gbc.gridy = 2;
        registrationPanel.add(textTopIter, gbc);
        gbc.gridx = 3;
        gbc.gridy = 2;
        registrationPanel.add(textLastIter, gbc);

        // Image List Panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The scroll pane takes both columns and stretches horizontally within the image list
        // panel.
        imageListPanel.add(scrollImage, gbc);

        // Main panel
        mainPanel = new JPanel(new GridBagLayout());
        // gridx stays 0 and only gridy changes, so the three panels stack vertically and each
        // fills the width.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        mainPanel.add(classifPanel, gbc);
        gbc.gridy = 1;
        mainPanel.add(optionPanel, gbc);
        gbc.gridy = 2;
        mainPanel.add(generalPanel, gbc);

        // Parameter panel
        parameterPanel = new JPanel(new GridBagLayout());
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        parameterPanel.add(classifParamPanel, gbc);
        gbc.gridy = 1;
        parameterPanel.add(optionParamPanel, gbc);

        // Image panel
        imagePanel = new JPanel(new GridBagLayout());
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        imagePanel.add(generalParamPanel, gbc);
        gbc.gridy = 1;
        imagePanel.add(imageListPanel, gbc);
        gbc.gridy = 2;
        imagePanel.add(registrationPanel, gbc);

        // Main tabs panel
        tabPane = new JTabbedPane();
        tabPane.setForeground(Color.black);
        // setVariables calls setSelectedComponent with mainPanel and imagePanel, so those panels
        // must remain tabs of this pane.
        tabPane.add("main", mainPanel);
        tabPane.add("images", imagePanel);
        tabPane.add("parameters", parameterPanel);

        // Main frame panel
        getContentPane().add(tabPane);
        // actionPerformed handles the commands OK, Cancel and Help next to the per-image commands
        // set in displayImageList.
        getContentPane().add(buildButtons(), BorderLayout.SOUTH);

        // The dialog is sized to its content and then fixed, so the image list scrolls instead of
        // growing the window.
        pack();
        setResizable(false);
        System.gc();
    }

    /** Populates and shows the image list panel. */
    void displayImageList() {
        // Two passes over the registered names: the first counts the eligible images to size the
        // arrays, the second fills them. An image is eligible when it is shown in a frame, has the
        // same number of dimensions as the source and is not a color image, so the source itself
        // is listed when it has a frame.
        Enumeration names = userInterface.getRegisteredImageNames();
        nImage = 0;

        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            ModelImage qImg = userInterface.getRegisteredImageByName(name);

            if ((userInterface.getFrameContainingImage(qImg) != null) && (image.getNDims() == qImg.getNDims()) &&
                    (qImg.isColorImage() != true)) {
                nImage++;
            }
        }

        // The second pass fills these arrays in enumeration order, which relies on both passes
        // seeing the same names with the same eligibility.
        checkImage = new JCheckBox[nImage];
        labelOrder = new JLabel[nImage];
        order = new int[nImage];

        for (int i = 0; i < nImage; i++) {
            // -1 marks an unchecked image; a checked one holds its 0-based position in the
            // selection order.
            order[i] = -1;
        }

        int i = 0;
        names = userInterface.getRegisteredImageNames();

        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            ModelImage qImg = userInterface.getRegisteredImageByName(name);

            if ((userInterface.getFrameContainingImage(qImg) != null) && (image.getNDims() == qImg.getNDims()) &&
                    (qImg.isColorImage() != true)) {
                checkImage[i] = new JCheckBox(name);
                checkImage[i].setFont(serif12);
                checkImage[i].setSelected(false);
                checkImage[i].addActionListener(this);
                // The command "Image i" is how actionPerformed recognises which check box changed,
                // comparing it against "Image " + i for each index.
                checkImage[i].setActionCommand("Image " + i);
                // "." marks an unselected entry; actionPerformed replaces it with the 1-based
                // selection position.
                labelOrder[i] = new JLabel(".");
                labelOrder[i].setFont(serif12);
                labelOrder[i].setBackground(Color.white);
                i++;
            }
        }

        viewPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;

        // Each row places the order label to the left of its check box, so the selection numbers
        // line up in one column.
        for (int j = 0; j < nImage; j++) {
            gbc.gridy = j;
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            viewPanel.add(labelOrder[j], gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            viewPanel.add(checkImage[j], gbc);
        }

        scrollImage.setViewportView(viewPanel);
        scrollImage.revalidate();

        // When called from init this packs before the other panels exist; init packs again once
        // the layout is complete.
        pack();
    }

    /**
     * Accessor that returns the image.
     *
     * @return  The result images.
     */
    public ModelImage[] getResultImage() {
        // Returns the field itself, which is null before callAlgorithm and after a failed run has
        // disposed the results.
        return resultImage;
    }

    /** Does nothing. */
    public void setParameters() { }

    /**
     * Closes dialog box when the OK button is pressed and calls for the algorithm.
     *
     * @param  event  Event that triggers this method.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // Nothing runs unless every field passes validation; on the first failure the dialog stays
        // open with focus on the offending field.
        if (command.equals("OK")) {

            if (setVariables()) {
                callAlgorithm();
            }
        } else if (command.equals("Cancel")) {
            dispose();
        } else if (command.equals("Help")) {
            // ignored
        } else {

            // Any other command is taken as a toggle of an image check box, and the loop finds the
            // index whose command matches.
            for (int i = 0; i < nImage; i++) {

                if (command.equals("Image " + i)) {

                    // A newly checked image takes the next free position. Checking A, then C, then
                    // B gives positions 0, 1 and 2, shown as labels 1, 2 and 3.
                    if (checkImage[i].isSelected()) {
                        order[i] = nOrder;
                        labelOrder[i].setText("" + (nOrder + 1));
                        nOrder++;
                    } else {

                        // Unchecking moves every image with a later position up by one, keeping
                        // positions contiguous from 0. From A=0, C=1, B=2, unchecking C leaves A=0
                        // and B=1 with nOrder 2; unselected entries hold -1 and are never greater,
                        // so they are left alone.
                        for (int j = 0; j < nImage; j++) {

                            if (order[j] > order[i]) {
                                order[j] = order[j] - 1;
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
     * Accessor that is notified when the algorithm has completed.
     *
     * @param  algorithm  Algorithm that caused the event.
     */
    public void algorithmPerformed(AlgorithmBase algorithm) {
        int longIter;

        // Defaults are saved only when the SaveDefaults preference is on, the dialog has an owner
        // and no script is running.
        if (Preferences.isPreference("SaveDefaults") && (getOwner() != null) && (!isScriptRunning())) {
            saveDefaults();
        }

        // A longitudinal run produced resultNumber images per input image, the same grouping
        // callAlgorithm used as imgIter; every other type produced a single group.
        if (algoType.equals("longitudinal")) {
            longIter = imageNumber;
        } else {
            longIter = 1;
        }

        // The array has resultNumber * imageNumber slots; only the first resultNumber * longIter
        // are used, so in a multichannel run the extra slots stay null.
        ViewJFrameImage[] imageFrame = new ViewJFrameImage[resultNumber * imageNumber];

        if ((algorithm instanceof AlgorithmFantasm) || (algorithm instanceof AlgorithmFantasmLongitudinal) ||
                (algorithm instanceof AlgorithmFantasmMultichannel)) {
            // The three Fantasm types share this handling; another algorithm type skips straight
            // to finalize and dispose.
            image.clearMask();

            // On success each result gets the source's file information, a cleared mask and its
            // own frame. The third frame argument grows by 20 with k, for example (610, 240) when
            // k is 2.
            if (algorithm.isCompleted() && (resultImage != null)) {

                for (int k = 0; k < resultNumber * longIter; k++) {
                    updateFileInfo(image, resultImage[k]);
                    resultImage[k].clearMask();

                    try {
                        imageFrame[k] = new ViewJFrameImage(resultImage[k], null, new Dimension(610, 200 + (k * 20)));
                    } catch (OutOfMemoryError error) {
                        System.gc();
                        JOptionPane.showMessageDialog(null, "Out of memory: unable to open new frame", "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else if (resultImage != null) {

                // If the run did not complete, every allocated result is released and the array is
                // cleared so nothing is left holding its memory.
                for (int k = 0; k < resultNumber * longIter; k++) {

                    if (resultImage[k] != null) {
                        resultImage[k].disposeLocal();
                        resultImage[k] = null;
                    }
                }

                resultImage = null;
                System.gc();
            }

            // The script line is added only for a completed run.
            if (algorithm.isCompleted()) {
                insertScriptLine();
            }
        }

        // The algorithm is finalized and the dialog disposed whatever the outcome; setting the
        // parameter to null affects only this method.
        algorithm.finalize();
        algorithm = null;
        dispose();
    }

    /**
     * Sets the values of the variables and tests the values.
     *
     * @return  <code>true</code> If the parameters are legal values; <code>false</code> otherwise.
     */
    private boolean setVariables() {
        String tmpStr;

        // classification panel
        tmpStr = textNClasses.getText();

        // Each text field is checked with testParameter against the bounds given, here 1 to 20
        // classes. The first failure returns false, so fields parsed before it are already updated
        // and the rest keep their old values.
        if (testParameter(tmpStr, 1.0, 20.)) {
            nClasses = Integer.valueOf(tmpStr).intValue();
        } else {
            textNClasses.requestFocus();
            textNClasses.selectAll();

            return false;
        }

        tmpStr = textMaxIter.getText();

        // Iterations are accepted from 0 to 1000 and the stopping difference from 0 to 10.
        if (testParameter(tmpStr, 0.0, 1000.0)) {
            nIterations = Integer.valueOf(tmpStr).intValue();
        } else {
            textMaxIter.requestFocus();
            textMaxIter.selectAll();

            return false;
        }

        tmpStr = textMaxDiff.getText();

        if (testParameter(tmpStr, 0.0, 10.0)) {
            maxDiff = Float.valueOf(tmpStr).floatValue();
        } else {
            textMaxDiff.requestFocus();
            textMaxDiff.selectAll();

            return false;
        }

        tmpStr = textSmoothing.getText();

        if (testParameter(tmpStr, 0.0, 10000.0)) {
            smoothing = Float.valueOf(tmpStr).floatValue();
        } else {
            textSmoothing.requestFocus();
            textSmoothing.selectAll();

            return false;
        }

        tmpStr = textTemporal.getText();

        if (testParameter(tmpStr, 0.0, 10000.0)) {
            temporal = Float.valueOf(tmpStr).floatValue();
        } else {
            textTemporal.requestFocus();
            textTemporal.selectAll();

            return false;
        }

        tmpStr = textFuzzy.getText();

        // Fuzziness has a lower bound of 0.5, unlike the smoothing and temporal values, which
        // accept 0 up to 10000.
        if (testParameter(tmpStr, 0.5, 10.0)) {
            fuzziness = Float.valueOf(tmpStr).floatValue();
        } else {
            textFuzzy.requestFocus();
            textFuzzy.selectAll();

            return false;
        }

        // Check boxes need no validation and are copied straight into their fields.
        adaptiveSmoothing = checkAdaptive.isSelected();
        cropBackground = checkCrop.isSelected();

        tmpStr = textSignal.getText();

        // The background threshold accepts negative values, from -100000 to 100000.
        if (testParameter(tmpStr, -100000.0, 100000.0)) {
            backThreshold = Float.valueOf(tmpStr).floatValue();
        } else {
            textSignal.requestFocus();
            textSignal.selectAll();

            return false;
        }

        // other options panel
        addOutliers = checkOutliers.isSelected();
        tmpStr = textOutliers.getText();

        // Outlier level and the three edge values accept 0 to 100000, checked even when the
        // matching check box is off.
        if (testParameter(tmpStr, 0, 100000)) {
            outlierRatio = Float.valueOf(tmpStr).floatValue();
        } else {
            textOutliers.requestFocus();
            textOutliers.selectAll();

            return false;
        }

        useEdges = checkEdges.isSelected();
        tmpStr = textEdgeSmoothing.getText();

        if (testParameter(tmpStr, 0, 100000)) {
            edgeSmoothness = Float.valueOf(tmpStr).floatValue();
        } else {
            textEdgeSmoothing.requestFocus();
            textEdgeSmoothing.selectAll();

            return false;
        }

        tmpStr = textEdgeContrast.getText();

        if (testParameter(tmpStr, 0, 100000)) {
            edgeContrast = Float.valueOf(tmpStr).floatValue();
        } else {
            textEdgeContrast.requestFocus();
            textEdgeContrast.selectAll();

            return false;
        }

        tmpStr = textEdgePrior.getText();

        if (testParameter(tmpStr, 0.0, 100000.0)) {
            edgePrior = Float.valueOf(tmpStr).floatValue();
        } else {
            textEdgePrior.requestFocus();
            textEdgePrior.selectAll();

            return false;
        }

        distanceMode = (String) comboDistance.getSelectedItem();

        // registration options panel
        useRegistration = checkRegister.isSelected();

        tmpStr = textRegLevels.getText();

        // Registration levels accept 0 to 10, and the three iteration counts below 0 to 50 each.
        if (testParameter(tmpStr, 0, 10)) {
            levels = Integer.valueOf(tmpStr).intValue();
        } else {
            textRegLevels.requestFocus();
            textRegLevels.selectAll();

            return false;
        }

        tmpStr = textFirstIter.getText();

        if (testParameter(tmpStr, 0, 50)) {
            firstIter = Integer.valueOf(tmpStr).intValue();
        } else {
            textFirstIter.requestFocus();
            textFirstIter.selectAll();

            return false;
        }

        tmpStr = textTopIter.getText();

        if (testParameter(tmpStr, 0, 50)) {
            topIter = Integer.valueOf(tmpStr).intValue();
        } else {
            textTopIter.requestFocus();
            textTopIter.selectAll();

            return false;
        }

        tmpStr = textLastIter.getText();

        if (testParameter(tmpStr, 0, 50)) {
            lastIter = Integer.valueOf(tmpStr).intValue();
        } else {
            textLastIter.requestFocus();
            textLastIter.selectAll();

            return false;
        }

        if (checkRelative.isSelected()) {
            useRelative = true;
        } else {
            useRelative = false;
        }

        outputType = (String) comboResult.getSelectedItem();
        initMode = (String) comboInit.getSelectedItem();
        scalingMode = (String) comboScaling.getSelectedItem();
        correctField = checkInhomog.isSelected();
        // The combo holds strings, so the selected item is parsed into an int, for example "3"
        // becomes 3.
        polynomialDegree = Integer.valueOf((String) comboPolyDeg.getSelectedItem()).intValue();
        // algoType is read before the image checks below, which depend on it.
        algoType = (String) comboType.getSelectedItem();

        // Image panel
        imageNumber = 0;

        // Counts the checked images; this count becomes imageNumber for multichannel and
        // longitudinal runs.
        for (int i = 0; i < nImage; i++) {

            if (checkImage[i].isSelected()) {
                imageNumber++;
            }
        }

        // A single-image run refuses more than one checked image and brings the algorithm combo to
        // the front. With zero or one checked it uses the dialog's own source image, whichever
        // image was checked.
        if (algoType.equals("single_image")) {

            if (imageNumber > 1) {
                tabPane.setSelectedComponent(mainPanel);
                comboType.requestFocus();

                return false;
            }

            imageNumber = 1;
            images = new ModelImage[imageNumber];
            images[0] = image;
        } else {

            // Multichannel and longitudinal runs need at least one checked image; with none the
            // images tab is shown and false returned.
            if (imageNumber == 0) {
                tabPane.setSelectedComponent(imagePanel);
                imageListPanel.requestFocus();

                return false;
            }

            images = new ModelImage[imageNumber];

            // Only checked entries are visited, so every index used below is a position assigned
            // in actionPerformed, never -1.
            for (int i = 0; i < nImage; i++) {

                if (checkImage[i].isSelected()) {
                    // order[i] is used directly as the index, which relies on the checked images
                    // holding exactly the positions 0 to imageNumber - 1. The first image checked
                    // becomes images[0], so it names the results.
                    images[order[i]] = userInterface.getRegisteredImageByName(checkImage[i].getText());
                }
            }
        }

        return true;
    }

    /** Once all the necessary variables are set, call the Fantasm algorithm. */
    protected void callAlgorithm() {
        makeImageName(image.getImageName(), "");
        AlgorithmBase fantasmAlgo = null;
        String modifier = "";
        // resultNumber counts the outputs per input group. Hard output gives 1; fuzzy gives
        // nClasses plus 1 with outliers; the other two give nClasses + 1 plus 1 with outliers. All
        // result images adds the field images and 3 edge images: with 3 classes, outliers, field
        // correction, edges and a 2-image multichannel run, that is 3 + 1 + 1 + 2 + 3 = 10.
        resultNumber = 0;

        if (outputType.equals("hard_segmentation")) {
            resultNumber = 1;
        } else if (outputType.equals("fuzzy_segmentation")) {
            resultNumber = nClasses;

            if (addOutliers == true) {
                resultNumber++;
            }
        } else {
            resultNumber = nClasses + 1;

            if (addOutliers == true) {
                resultNumber++;
            }

            if (outputType.equals("all_result_images")) {

                if (correctField) {

                    if (algoType.equals("multichannel")) {
                        resultNumber += imageNumber;
                    } else {
                        resultNumber++;
                    }
                }

                if (useEdges) {
                    resultNumber += 3;
                }
            }
        }

        int imgIter;

        // A longitudinal run repeats every output for each input image, so the array holds
        // resultNumber * imageNumber images; for example 3 longitudinal inputs with hard output
        // give 3 results.
        if (algoType.equals("longitudinal")) {
            imgIter = imageNumber;
        } else {
            imgIter = 1;
        }

        // The suffix _long or _multi is added to every result name; single-image results get none.
        if (algoType.equals("longitudinal")) {
            modifier = "_long";
        } else if (algoType.equals("multichannel")) {
            modifier = "_multi";
        }

        // Results take the source's extents: two for a 2D image, and the first three for any other
        // dimension count.
        if (image.getNDims() == 2) {
            destExtents = new int[2];
            destExtents[0] = image.getExtents()[0];
            destExtents[1] = image.getExtents()[1];
        } else { // nDims==3
            destExtents = new int[3];
            destExtents[0] = image.getExtents()[0];
            destExtents[1] = image.getExtents()[1];
            destExtents[2] = image.getExtents()[2];
        }

        try {

            // presentNumber walks the array as images are created, and the order below fixes each
            // slot: class images, outlier, segmentation, field images, then edges. That order
            // yields exactly the counts computed above, so presentNumber ends at resultNumber *
            // imgIter.
            resultImage = new ModelImage[resultNumber * imgIter];
            presentNumber = 0;

            for (int k = 0; k < imgIter; k++) {

                if (outputType.equals("hard_segmentation") == false) {

                    for (int i = 0; i < nClasses; i++) {
                        // Class images are float volumes named from the group's input name with a
                        // suffix such as _long_class2 for class 2 of a longitudinal run.
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents,
                                                                      makeImageName(images[k].getImageName(),
                                                                                    modifier + "_class" + (i + 1)));
                    }

                    if (addOutliers) {
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents,
                                                                      makeImageName(images[k].getImageName(),
                                                                                    modifier + "_out"));
                    }
                }

                if (outputType.equals("fuzzy_segmentation") == false) {
                    // The hard segmentation is an unsigned byte image, created for every output
                    // type except fuzzy.
                    resultImage[presentNumber++] = new ModelImage(ModelImage.UBYTE, destExtents,
                                                                  makeImageName(images[k].getImageName(),
                                                                                modifier + "_seg"));
                }

                if (outputType.equals("all_result_images")) {

                    if (correctField) {

                        // Multichannel runs get one field image per input, each named after its
                        // own input; the other types get one field image per group.
                        if (algoType.equals("multichannel")) {

                            for (int i = 0; i < imageNumber; i++) {
                                resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents,
                                                                              makeImageName(images[i].getImageName(),
                                                                                            modifier + "_field"));
                            }
                        } else {
                            resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents,
                                                                          makeImageName(images[k].getImageName(),
                                                                                        modifier + "_field"));
                        }
                    }

                    // Three edge images, X, Y and Z, are created when edges are on, even for 2D
                    // extents.
                    if (useEdges) {
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents,
                                                                      makeImageName(images[k].getImageName(),
                                                                                    modifier + "_edgeX"));
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents,
                                                                      makeImageName(images[k].getImageName(),
                                                                                    modifier + "_edgeY"));
                        resultImage[presentNumber++] = new ModelImage(ModelImage.FLOAT, destExtents,
                                                                      makeImageName(images[k].getImageName(),
                                                                                    modifier + "_edgeZ"));
                    }
                }
            }

            // The single-image algorithm takes the inhomogeneity setting as a string, image or
            // none, instead of a boolean, and receives images[0], which setVariables set to the
            // source.
            if (algoType.equals("single_image")) {
                String inhomogeneityMode;

                if (correctField) {
                    inhomogeneityMode = "image";
                } else {
                    inhomogeneityMode = "none";
                }

                algo = new AlgorithmFantasm(resultImage, images[0], resultNumber, initMode, outputType, nClasses,
                                            nIterations, maxDiff, smoothing, fuzziness, addOutliers, outlierRatio,
                                            inhomogeneityMode, polynomialDegree, useEdges, edgeSmoothness, edgeContrast,
                                            edgePrior, cropBackground, backThreshold, useRelative, adaptiveSmoothing,
                                            distanceMode);
                fantasmAlgo = algo;
            } else if (algoType.equals("longitudinal")) {
                // Only the longitudinal algorithm receives the temporal coefficient, and it also
                // receives the relative-values flag, which the multichannel one does not.
                algo2 = new AlgorithmFantasmLongitudinal(resultImage, images, imageNumber, resultNumber, initMode,
                                                         outputType, nClasses, nIterations, maxDiff, smoothing,
                                                         temporal, fuzziness, addOutliers, outlierRatio, correctField,
                                                         polynomialDegree, useEdges, edgeSmoothness, edgeContrast,
                                                         edgePrior, useRegistration, levels, firstIter, topIter,
                                                         lastIter, cropBackground, backThreshold, scalingMode,
                                                         useRelative);
                fantasmAlgo = algo2;
            } else if (algoType.equals("multichannel")) {
                algo3 = new AlgorithmFantasmMultichannel(resultImage, images, imageNumber, resultNumber, initMode,
                                                         outputType, nClasses, nIterations, maxDiff, smoothing,
                                                         fuzziness, addOutliers, outlierRatio, correctField,
                                                         polynomialDegree, useEdges, edgeSmoothness, edgeContrast,
                                                         edgePrior, useRegistration, levels, firstIter, topIter,
                                                         lastIter, cropBackground, backThreshold, scalingMode);
                fantasmAlgo = algo3;
            }

            // Registers this dialog as the listener, so algorithmPerformed receives the finished
            // algorithm and opens or releases the results.
            fantasmAlgo.addListener(this);

            // Hide dialog
            setVisible(false);

            // The dialog is hidden and a progress bar attached before the algorithm starts.
            createProgressBar(image.getImageName(), fantasmAlgo);

            // Run the algorithm in the current thread.
            setSeparateThread(false);

            if (verbose) {
                MedicUtilPublic.displayMessage("Fantasm(s)\n");
                MedicUtilPublic.displayMessage("images:\n");

                for (int i = 0; i < imageNumber; i++) {
                    MedicUtilPublic.displayMessage(images[i].getImageName() + " ");
                }

                // Writes the input names and the full parameter list, separated by ", ", to the
                // message output before the run.
                MedicUtilPublic.displayMessage("\n parameters:\n" + getParameterString(", ") + "\n");
            }

            // With runInSeparateThread set, the algorithm starts on a minimum-priority thread;
            // otherwise run() executes here and returns only when the algorithm has finished.
            if (runInSeparateThread) {

                if (!fantasmAlgo.startMethod(Thread.MIN_PRIORITY)) {
                    MipavUtil.displayError("A thread is already running on this object");
                }
            } else {
                fantasmAlgo.run();
            }
        } catch (OutOfMemoryError x) {

            // On running out of memory, every result image created so far is released and the
            // array cleared before the error is shown.
            if (resultImage != null) {

                for (int i = 0; i < resultNumber * imgIter; i++) {

                    if (resultImage[i] != null) {
                        resultImage[i].disposeLocal();
                        resultImage[i] = null;
                    }
                }

                resultImage = null;
            }

            System.gc();
            MipavUtil.displayError("Fantasms: unable to allocate enough memory");

            return;
        }
    }

    /**
     * Stores the result images in the script runner.
     */
    protected void doPostAlgorithmActions() {

        // Only the first resultNumber images are stored, which is the first group when a
        // longitudinal run produced several.
        for (int i = 0; i < resultNumber; i++) {
            AlgorithmParameters.storeImageInRunner(getResultImage()[i]);
        }
    }

    /**
     * Sets the variables in the GUI based on the parameters of the script being run.
     */
    protected void setGUIFromParams() {
        // Reads the input count, then the input images by 1-based index; at least one is needed
        // because the first becomes the source image.
        imageNumber = scriptParameters.getParams().getInt("input_images");
        images = new ModelImage[imageNumber];

        for (int i = 0; i < imageNumber; i++) {
            images[i] = scriptParameters.retrieveInputImage(i + 1);
        }

        image = images[0];
        // The user interface comes from the shared reference because no frame is passed in script
        // mode.
        userInterface = ViewUserInterface.getReference();
        parentFrame = image.getParentFrame();
        // Values go straight into the fields without the range checks of setVariables, and no
        // widget is touched. Each key must match the one written in storeParamsFromGUI; temporal
        // is stored as temporal_smoothing and useRelative as scaled_coefficients.
        nClasses = scriptParameters.getParams().getInt("classes");
        nIterations = scriptParameters.getParams().getInt("iterations");
        maxDiff = scriptParameters.getParams().getFloat("max_difference");
        smoothing = scriptParameters.getParams().getFloat("smoothing");
        temporal = scriptParameters.getParams().getFloat("temporal_smoothing");
        fuzziness = scriptParameters.getParams().getFloat("fuzziness");
        addOutliers = scriptParameters.getParams().getBoolean("add_outliers");
        outlierRatio = scriptParameters.getParams().getFloat("outlier_ratio");
        algoType = scriptParameters.getParams().getString("algorithm_type");
        initMode = scriptParameters.getParams().getString("initialization");
        scalingMode = scriptParameters.getParams().getString("scaling_mode");
        useRegistration = scriptParameters.getParams().getBoolean("use_registration");
        topIter = scriptParameters.getParams().getInt("top_iteration");
        firstIter = scriptParameters.getParams().getInt("first_iteration");
        lastIter = scriptParameters.getParams().getInt("last_iteration");
        levels = scriptParameters.getParams().getInt("levels");
        correctField = scriptParameters.getParams().getBoolean("correct_inhomogeneity");
        polynomialDegree = scriptParameters.getParams().getInt("field_degree");
        useEdges = scriptParameters.getParams().getBoolean("use_edges");
        edgeSmoothness = scriptParameters.getParams().getFloat("edge_smoothness");
        edgeContrast = scriptParameters.getParams().getFloat("edge_contrast");
        edgePrior = scriptParameters.getParams().getFloat("edge_prior");
        cropBackground = scriptParameters.getParams().getBoolean("crop_background");
        backThreshold = scriptParameters.getParams().getFloat("background_threshold");
        useRelative = scriptParameters.getParams().getBoolean("scaled_coefficients");
        adaptiveSmoothing = scriptParameters.getParams().getBoolean("adaptive_smoothing");
        outputType = scriptParameters.getParams().getString("output_type");
        distanceMode = scriptParameters.getParams().getString("distance_mode");
    }

    /**
     * Stores the input images, the result images and the parameters in the script parameter table.
     *
     * @throws  ParserException  If there is a problem creating new image history variables.
     */
    protected void storeParamsFromGUI() throws ParserException {
        // Records the input count and each input image in the order of the images array, the order
        // setGUIFromParams reads them back in.
        scriptParameters.getParams().put(ParameterFactory.newParameter("input_images", imageNumber));

        for (int i = 0; i < imageNumber; i++) {
            scriptParameters.storeInputImage(images[i]);
        }

        // Records resultNumber result images, so a longitudinal run records only its first group;
        // output_images is written here but not read by setGUIFromParams.
        scriptParameters.getParams().put(ParameterFactory.newParameter("output_images", resultNumber));

        for (int i = 0; i < resultNumber; i++) {
            scriptParameters.storeImageInRecorder(resultImage[i]);
        }

        // Every key read in setGUIFromParams is written here; renaming one in only one of the two
        // methods breaks script playback for that value.
        scriptParameters.getParams().put(ParameterFactory.newParameter("classes", nClasses));
        scriptParameters.getParams().put(ParameterFactory.newParameter("iterations", nIterations));
        scriptParameters.getParams().put(ParameterFactory.newParameter("max_difference", maxDiff));
        scriptParameters.getParams().put(ParameterFactory.newParameter("smoothing", smoothing));
        scriptParameters.getParams().put(ParameterFactory.newParameter("temporal_smoothing", temporal));
        scriptParameters.getParams().put(ParameterFactory.newParameter("fuzziness", fuzziness));
        scriptParameters.getParams().put(ParameterFactory.newParameter("add_outliers", addOutliers));
        scriptParameters.getParams().put(ParameterFactory.newParameter("outlier_ratio", outlierRatio));
        scriptParameters.getParams().put(ParameterFactory.newParameter("algorithm_type", algoType));
        scriptParameters.getParams().put(ParameterFactory.newParameter("initialization", initMode));
        scriptParameters.getParams().put(ParameterFactory.newParameter("scaling_mode", scalingMode));
        scriptParameters.getParams().put(ParameterFactory.newParameter("use_registration", useRegistration));
        scriptParameters.getParams().put(ParameterFactory.newParameter("top_iteration", topIter));
        scriptParameters.getParams().put(ParameterFactory.newParameter("first_iteration", firstIter));
        scriptParameters.getParams().put(ParameterFactory.newParameter("last_iteration", lastIter));
        scriptParameters.getParams().put(ParameterFactory.newParameter("levels", levels));
        scriptParameters.getParams().put(ParameterFactory.newParameter("correct_inhomogeneity", correctField));
        scriptParameters.getParams().put(ParameterFactory.newParameter("field_degree", polynomialDegree));
        scriptParameters.getParams().put(ParameterFactory.newParameter("use_edges", useEdges));
        scriptParameters.getParams().put(ParameterFactory.newParameter("edge_smoothness", edgeSmoothness));
        scriptParameters.getParams().put(ParameterFactory.newParameter("edge_contrast", edgeContrast));
        scriptParameters.getParams().put(ParameterFactory.newParameter("edge_prior", edgePrior));
        scriptParameters.getParams().put(ParameterFactory.newParameter("crop_background", cropBackground));
        scriptParameters.getParams().put(ParameterFactory.newParameter("background_threshold", backThreshold));
        scriptParameters.getParams().put(ParameterFactory.newParameter("scaled_coefficients", useRelative));
        scriptParameters.getParams().put(ParameterFactory.newParameter("adaptive_smoothing", adaptiveSmoothing));
        scriptParameters.getParams().put(ParameterFactory.newParameter("output_type", outputType));
        scriptParameters.getParams().put(ParameterFactory.newParameter("distance_mode", distanceMode));
    }

}
