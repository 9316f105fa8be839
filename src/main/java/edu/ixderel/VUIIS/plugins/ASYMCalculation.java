/*
 * Computes CEST asymmetry maps from a 4-D volume whose last axis runs over saturation offsets,
 * using a text file of offsets to fit a spline for each voxel. The framework calls
 * createInputParameters and createOutputParameters to register parameters, then execute, which
 * passes the work to an inner AlgorithmWrapper watched by the calculation monitor. The wrapper
 * checks the inputs and reads the offset file. For each voxel inside the optional mask, it pairs
 * each offset near the start of the list with its mirror at the end and writes their differences
 * into four float volumes: raw, smoothed right, smoothed left, and smoothed on both sides. Those
 * volumes are then named, given the input header and added to the output collection in that order.
 */
package edu.ixderel.VUIIS.plugins;

import edu.jhu.bme.smile.commons.math.Spline;
import edu.jhu.ece.iacl.jist.io.FileExtensionFilter;
import edu.jhu.ece.iacl.jist.pipeline.AbstractCalculation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmInformation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmRuntimeException;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.DevelopmentStatus;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamBoolean;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamFile;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamInteger;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamOption;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolumeCollection;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataFloat;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;
import edu.jhu.ece.iacl.jist.utility.JistLogger;
import edu.ixderel.VUIIS.algorithms.CESTSmooth;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * CEST Asymmetry calculation plug-in
 *
 * <p>
 * Input:
 * <ol>
 * <li>x,y,z,t CEST volume data set</li>
 * <li>List of offset frequencies (Hz or ppm)</li>
 * </ol>
 * </p>
 *
 * <p>
 * Output:
 * <ol>
 * <li>x,y,z,t asymmetry calculated volume data set</li>
 * </ol>
 * </p>
 *
 */
public class ASYMCalculation extends ProcessingAlgorithm {

    // input parameters
    ParamVolume maskVol;
    /**
     * These parameter fields are created in createInputParameters and read only inside
     * AlgorithmWrapper.execute, so registration must happen before execute runs.
     */
    ParamVolume CESTVol;
    ParamFile freqOffset;
    ParamInteger windowsize;
    ParamInteger interpnum;
    ParamBoolean interpolate;
    ParamOption ppm;

    // output parameters
    ParamVolumeCollection ASYMVols;
    

    // Revision Number
    private static final String cvsversion = "$Revision: 1.1 $";
    /**
     * Strips the keyword markers and spaces, so "$Revision: 1.1 $" becomes "1.1", which is the
     * value reported as the plug-in version below.
     */
    private static final String revnum = cvsversion.replace("Revision: ", "").
            replace("$", "").replace(" ", "");

    //Descriptions
    private static final String shortDescription = "Asymmetry Calculation: Calculates "
            + "the Asymmetry Between Negative and Positive Offsets for a "
            + "4-D CESTR Volume.";

    /**
     * Appended after shortDescription, and the combined text is used for both the short and the
     * long description in the algorithm information.
     */
    private static final String longDescription = "\n"
            + "Input 1: 4-D CESTR Volume (x,y,z,t):  [rows,columns,slices,offset frequences]\n"
            + "\tNote 1: Volume must contain equal numbers of negative and positive offset frequencies as well as a zero offset.\n"
            + "Input 2: List of Offset Frequencies (.txt)\n"
            + "\tNote: if the 4-D WASSR Volume contains reference (S_0) images, then\n\t"
            + "label the 'offset frequency' associated with the S_0 images as 'NaN'.\n"
            + "Input 3: 3-D Mask Volume (x,y,z):  [rows,columns,slices]\n"
            + "\tNote 1: The Mask Voxel should be [0 or 1] indicating whether the voxel is included or not\n"
            + "\tNote 2: If no Mask Volume is defined a mask of all 1's (all true) will be used.\n"
            + "Input 4: Interpolate Data? (Checkbox)\n"
            + "\tNote: Interpolates frequency data over a given number of points (Interpolation Number)\n"
            + "Input 5: Interpolation Number\n"
            + "\tNumber of Points Used in Interpolation\n"
            + "Input 7: Size of Averaging Window\n"
            + "\tThe window size used in the shifting average calculation (MUST BE ODD)\n"
            + "\tused by the smoothing function\n"
            + "Output 1: 4-D Asymmetry Volume Collection (x,y,z,t):  [rows,columns,slices,offset frequences]\n"
            + "\tWhere t is the number of number of negative (or positive) S volumes in the CEST data set [(TOTAL-1)/2].\n"
            + "\tEach Volume represents the indicated smoothing region (none,left,right,both)\n"
            + "Output 2: Execution Time [sec]; \n\tThe time to run the algorithm."
            + "";
    // Create the paramemet list
    @Override
    protected void createInputParameters(final ParamCollection inputParams) {
        // Package, category and label decide where the plug-in appears in the framework's module
        // tree, and the name identifies it.
        inputParams.setPackage("VUIIS");
        inputParams.setCategory("CEST");
        inputParams.setLabel("Asymmetry Calculation");
        inputParams.setName("Asymmetry Calculation");

        // Records author, affiliation, description, an empty citation, the version string and
        // ALPHA status, with editing of this information turned off.
        final AlgorithmInformation info = getAlgorithmInformation();
        info.add(new AlgorithmInformation.AlgorithmAuthor("Jane Doe",
                "jane.doe@mail.example", ""));
        info.setAffiliation("Example University");
        info.setDescription(shortDescription + longDescription);
        info.setLongDescription(shortDescription + longDescription);
        info.add(new AlgorithmInformation.Citation(""));
        info.setVersion(revnum);
        info.setEditable(false);
        info.setStatus(DevelopmentStatus.ALPHA);

        // Each -1 leaves that dimension open. The mask below fixes its component count at 1, so it
        // must be a single 3-D map, and its x, y and z are checked against this volume at run
        // time.
        inputParams.add(CESTVol = new ParamVolume("CESTR Volume (4D)", null, -1, -1, -1, -1));
        inputParams.add(freqOffset = new ParamFile("List of Offset Frequencies (.txt)", new FileExtensionFilter(new String[]{"txt"})));
        // Index 0 (HZ) and index 1 (ppm) only choose the sign of every difference written later:
        // HZ gives end-of-list signal minus start-of-list signal, and ppm gives the reverse.
        inputParams.add(ppm = new ParamOption("X-Axis Points", new String[]{"HZ", "ppm"}));
        inputParams.add(maskVol = new ParamVolume("Mask Volume Map (3D)", null, -1, -1, -1, 1));
        // Optional: when no mask image is given, execute processes every voxel.
        maskVol.setMandatory(false);
        inputParams.add(interpolate = new ParamBoolean("Interpolate Data?", true));
        // Read only when the checkbox is set. Otherwise the point count is derived from the number
        // of volumes.
        inputParams.add(interpnum = new ParamInteger("Number of Interpolation Points", 50));
        interpnum.setMandatory(false);
        // Passed to the smoothing step. An even value makes execute stop before any output is
        // produced.
        inputParams.add(windowsize = new ParamInteger("Size of Averaging Window", 7));

    }

    @Override
    protected void createOutputParameters(final ParamCollection outputParams) {

        // Receives four float volumes on each successful run, in the order none, left, right,
        // both.
        outputParams.add(ASYMVols = new ParamVolumeCollection("Asymmetry Data (4D)", VoxelType.FLOAT, -1, -1, -1, -1));

    }

    @Override
    protected void execute(final CalculationMonitor cm) throws AlgorithmRuntimeException {

        // The monitor observes the wrapper so that its labels and unit counts report progress. The
        // work then runs on the calling thread inside alg.execute().
        final AlgorithmWrapper alg = new AlgorithmWrapper();
        cm.observe(alg);
        alg.execute();
    }

    protected class AlgorithmWrapper extends AbstractCalculation {

        /**
         * Runs the whole calculation. Every early return below happens before anything is added to
         * ASYMVols, so a rejected input leaves the output collection empty.
         */
        protected void execute() {

            setLabel("PARSING INPUTS");
            JistLogger.logOutput(2, "PLUGIN STARTED");
            JistLogger.logOutput(2, "PARSING INPUT DATA");

            int size_averaging = windowsize.getInt();

            // Size of Averaing Kernal must be Odd
            if (size_averaging % 2 == 0) {
                // For example, the default of 7 passes this check, while 6 stops the run here.
                JistLogger.logError(0, "Window Size Must Be ODD. Aborting.");
                return;

            }
            //Interpolate Input Check
            if (interpolate.getValue() && (interpnum == null)) {
                JistLogger.logError(0, "Number of Interpolation Points is required for Interpolation. Aborting.");
                return;

            }

            setLabel("PARSING INPUTS");

            // Get or Created Srouce Data Variables
            ImageData Ix;
            // Copies the input into float storage. The component count t is the number of offset
            // volumes and must match the finite offsets in the file.
            Ix = new ImageDataFloat(CESTVol.getImageData());
            final int x = Ix.getRows();
            final int y = Ix.getCols();
            final int z = Ix.getSlices();
            final int t = Ix.getComponents();

            // Progress is counted in rows: one unit for each value of i in the outer voxel loop.
            setTotalUnits(x);

            // MASK INPUT VARIABLES
            ImageData mask = null;
            int x_mask = 0;
            int y_mask = 0;
            int z_mask = 0;

            // Without a mask image, mask stays null and maskout keeps its initial true, so no
            // voxel is skipped.
            if (maskVol.getImageData() != null) {
                mask = new ImageDataFloat(maskVol.getImageData());
                x_mask = mask.getRows();
                y_mask = mask.getCols();
                z_mask = mask.getSlices();

                JistLogger.logOutput(3, "MASK VOLUMES ADDED");

                //MASK vs CEST VOLUME DIMENION CHECK
                if ((x != x_mask) || (y != y_mask) || (z != z_mask)) {
                    // Only the spatial sizes are compared, because the mask parameter already
                    // fixes its component count.
                    JistLogger.logError(0, "Image and Mask Volume Sizes do not match. Aborting.");
                    return;
                }
            }

            //** Convet Offset Input File and Reference Image Lable to Array
            Vector DIMECHK = new Vector();
            // DIMECHK records for each line whether it is a reference (non-finite) entry, FREQVEC
            // holds the parsed value, and FREQYES counts the reference entries.
            Vector FREQVEC = new Vector();
            int FREQYES = 0;
            // Try-with-resources closes the reader whether the loop ends normally or through a
            // parse or I/O error.
            try (BufferedReader f_fqr = new BufferedReader(new FileReader(freqOffset.getValue()))) {

                Double freqNum;
                String line;
                line = f_fqr.readLine();
                while ((line != null) && (line.isEmpty() == false)) {
                    // Double.valueOf accepts "NaN" and "Infinity". Any other non-numeric line, a
                    // blank one included, is reported as a parse error below and ends the reading.
                    // Reading also ends at end of file or at the first empty line, so anything
                    // after an empty line is ignored.
                    freqNum = Double.valueOf(line);
                    if (freqNum == null) {
                        freqNum = Double.NaN;
                    }

                    // NaN and infinite entries are both stored as NaN and marked as references, so
                    // they are left out of freqlist later.
                    if (freqNum.isNaN() || freqNum.isInfinite()) {
                        freqNum = Double.NaN;
                        DIMECHK.add(true);
                        FREQYES++;
                    } else {
                        DIMECHK.add(false);
                        
                    }
                    // Every line, reference or not, goes into FREQVEC, so FREQVEC and DIMECHK stay
                    // aligned index for index.
                    FREQVEC.add(freqNum);
                    JistLogger.logOutput(3, "Shift: " + freqNum);
                    line = f_fqr.readLine();
                }
            } catch (IOException | NumberFormatException e) {
                // After a failure the error is only logged. The method carries on with whatever
                // lines were read before the failing one.
                JistLogger.logError(0, "Cannot parse input shift file");
            }

            JistLogger.logOutput(3, "OFFSET FREQUENCIES ADDED");

            //READ IN OFFSET FREQUENCY DATA FROM FILE AND CHECK DIMES
            boolean[] BLANKREF = new boolean[DIMECHK.size()];
            // Holds only the finite offsets, in file order. For example, 33 lines of which 2 are
            // NaN give 31 entries.
            double[] freqlist = new double[DIMECHK.size() - FREQYES];

            int readflag = 0; //Keeps track of if Zero frequency (or blank reference image found)
            int index = 0;

            // Copies the finite offsets into freqlist in order and sets readflag when any of them
            // is exactly zero.
            for (int L = 0; L < BLANKREF.length; L++) {

                BLANKREF[L] = (Boolean) DIMECHK.get(L);

                //OFFSET FREQUENCY VALUE
                if (BLANKREF[L] == false) {
                    freqlist[index] = (Double) FREQVEC.get(L);
                    // Exact comparison, so only a value that parses to zero (such as 0, 0.0 or -0)
                    // sets the flag.
                    if (freqlist[index] == 0) {
                        readflag = 1;
                    }
                    index++;
                }


            }
            index = 0;
            int fctr = 0;


            // fctr is the number of mirrored pairs. With t=31 and a zero offset it is (31-1)/2 =
            // 15; with t=30 and no zero it is 30/2 = 15. For odd t the middle volume is left
            // unpaired.
            if (readflag == 0) {
                fctr = t / 2;
            } else {
                fctr = (t - 1) / 2;
            }

            JistLogger.logOutput(3, "ARRAYS CREATED");
            JistLogger.logOutput(3, "Number of Image Volumes: " + t + "(" + FREQYES + ")" + "\nNumber of Offset Frequencies found in file: " + freqlist.length);

            // The spline below needs one offset per volume, so the count of finite offsets must
            // equal t.
            if (freqlist.length != t) {
                JistLogger.logError(0, "The number of Image Volumes and Offset Frequencies do not match. Aborting.");
                return;
            }

            //******************* Create Data Stucutres

            JistLogger.logOutput(2, "ALLOCATING MEMORY");

            // Each output has fctr components, one per mirrored pair. Every voxel's components are
            // written in the loop below, with zeros outside the mask.
            ImageData ASYM_none = new ImageDataFloat(x, y, z, fctr);
            ImageData ASYM_left = new ImageDataFloat(x, y, z, fctr);
            ImageData ASYM_right = new ImageDataFloat(x, y, z, fctr);
            ImageData ASYM_both = new ImageDataFloat(x, y, z, fctr);

            setLabel("ASYM CALC");
            // The progress count restarts under the new label for the voxel loop.
            setTotalUnits(x);

            JistLogger.logOutput(2, "RUNNING CORE ALGORITHMS");

            //LIST OF S VALUES
            double[][][][] S_vol = new double[x][y][z][fctr];
            // S_vol holds the start-of-list value of each pair and S_vol2 its mirror. Each pass
            // below overwrites the same slots before taking their difference.
            double[][][][] S_vol2 = new double[x][y][z][fctr];
            int wb = 0;
            // Stays true when there is no mask. Otherwise it is set from the mask at every voxel.
            boolean maskout = true;
            //******************* Process Data in x dimension

            for (int i = 0; i < x; i++) {
                setCompletedUnits(i);
                for (int j = 0; j < y; j++) {
                    for (int k = 0; k < z; k++) {

                        //CHECK MASK

                        if (mask != null) {
                            // The mask value at (i, j, k) decides whether this voxel is computed
                            // or zero-filled.
                            maskout = mask.getBoolean(i, j, k);
                        }
                        //**************************

                        if (maskout) {

                            int ctr = 0, cter = 0;
                            CESTSmooth b;
                            Spline sp = null;
                            double[] xinterp = null;
                            double[] yinterp = null;
                            // This voxel's signal across all t offsets, in volume order, so it
                            // lines up with freqlist entry by entry when the spline is fitted.
                            double[] SVEC_mask = new double[t];

                            //*********************** Create S_vol Data Set *******************
                            for (int ivc = 0; ivc < t; ivc++) {

                                SVEC_mask[ctr] = Ix.getDouble(i, j, k, ivc);
                                ctr++;

                            }
                            
                            // *****************************************************************

                            // Spline of the signal over the offset frequencies
                            sp = new Spline(freqlist, SVEC_mask);

                            // One smoother instance serves all three smoothed passes for this
                            // voxel.
                            b = new CESTSmooth();
                            ctr = 0;
                            int interp_number = 0;
                            // Without interpolation, the point count is derived from t. For
                            // example, t=31 with a zero offset gives 31/2+1 = 16 points, and t=30
                            // without one gives 15.
                            if (interpolate.getValue()) {
                                interp_number = interpnum.getInt();
                            } else {
                                if (readflag != 0) {
                                    interp_number = (SVEC_mask.length / 2) + 1;
                                } else {
                                    interp_number = SVEC_mask.length / 2;
                                }
                            }


                            /*
                             * None ****************************************************************
                             * ****************************
                             */

                            for (int asymcl = 0; asymcl < fctr; asymcl++) {
                                // Raw pairing: component c takes volume c and volume t-1-c. With
                                // offsets -2,-1,0,1,2, component 0 pairs -2 with 2 and component 1
                                // pairs -1 with 1, so the volumes must be ordered so that an index
                                // and its mirror hold opposite offsets.
                                S_vol[i][j][k][cter] = Ix.getDouble(i, j, k, asymcl);
                                S_vol2[i][j][k][cter] = Ix.getDouble(i, j, k, t - 1 - asymcl);

                                // The option list has two entries, matching the two cases. HZ
                                // subtracts the start value from the mirror, and ppm subtracts the
                                // mirror from the start value.
                                switch (ppm.getIndex()) {
                                    case 0:
                                        ASYM_none.set(i, j, k, cter, S_vol2[i][j][k][cter] - S_vol[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                    case 1:
                                        ASYM_none.set(i, j, k, cter, S_vol[i][j][k][cter] - S_vol2[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                }

                                cter++;
                            }
                           


                            /*
                             * R Smooth ****************************************************************
                             * ****************************
                             */

                            xinterp = new double[interp_number];
                            yinterp = new double[interp_number];

                            //** Get Smoothed XY Intterpolation for Right Side
                            xinterp = b.getxinterp_right(sp, interp_number, freqlist);
                            // The right-side x and y samples come from the voxel spline. The y
                            // samples go through getsmooth with the odd window size, and a new
                            // spline, sp2, is fitted to the smoothed samples.
                            yinterp = b.getsmooth(b.getyinterp_right(sp, interp_number, freqlist), size_averaging);
                            Spline sp2 = new Spline(xinterp, yinterp);

                            cter = 0;
                            for (int asymcr = 0; asymcr < fctr; asymcr++) {
                                // Right pass: the start-of-list value stays raw, while its mirror
                                // is read from the smoothed spline at the mirrored offset
                                // freqlist[t-1-c].
                                S_vol[i][j][k][cter] = SVEC_mask[asymcr];
                                S_vol2[i][j][k][cter] = sp2.spline_value(freqlist[t - 1 - asymcr]);

                                switch (ppm.getIndex()) {
                                    case 0:
                                        ASYM_right.set(i, j, k, cter, S_vol2[i][j][k][cter] - S_vol[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                    case 1:
                                        ASYM_right.set(i, j, k, cter, S_vol[i][j][k][cter] - S_vol2[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                }

                                cter++;
                            }
                            
                           

                            /*
                             * L Smooth ****************************************************************
                             * ****************************
                             */

                            xinterp = new double[interp_number];
                            yinterp = new double[interp_number];

                            //** Get Smoothed XY Intterpolation for Left Side
                            xinterp = b.getxinterp_left(sp, interp_number, freqlist);
                            // The left samples are built the same way as the right ones, using the
                            // left-side getters of the same smoother and voxel spline.
                            yinterp = b.getsmooth(b.getyinterp_left(sp, interp_number, freqlist), size_averaging);
                            Spline sp3 = new Spline(xinterp, yinterp);

                            cter = 0;
                            for (int asymcl = 0; asymcl < fctr; asymcl++) {
                                // Left pass mirrors the right one: the end-of-list value stays
                                // raw, and the start-of-list value comes from the smoothed left
                                // spline at freqlist[c].
                                S_vol2[i][j][k][cter] = SVEC_mask[t - 1 - asymcl];
                                S_vol[i][j][k][cter] = sp3.spline_value(freqlist[asymcl]);

                                switch (ppm.getIndex()) {
                                    case 0:
                                        ASYM_left.set(i, j, k, cter, S_vol2[i][j][k][cter] - S_vol[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                    case 1:
                                        ASYM_left.set(i, j, k, cter, S_vol[i][j][k][cter] - S_vol2[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                }

                                cter++;
                            }



                            /*
                             * BTH Smooth Calculations ****************************************************************
                             * ****************************
                             */

                            double[] xinterp_BTHr = new double[interp_number];
                            double[] xinterp_BTHl = new double[interp_number];
                            double[] yinterp_BTHr = new double[interp_number];
                            double[] yinterp_BTHl = new double[interp_number];

                            //** Get Smoothed XY Intterpolation for Both Sides
                            xinterp_BTHl = b.getxinterp_left(sp, interp_number, freqlist);
                            // Rebuilds the same left and right smoothed samples as the two passes
                            // above, so that both values of each pair can be evaluated from
                            // smoothed splines and neither side is raw.
                            yinterp_BTHl = b.getsmooth(b.getyinterp_left(sp, interp_number, freqlist), size_averaging);
                            xinterp_BTHr = b.getxinterp_right(sp, interp_number, freqlist);
                            yinterp_BTHr = b.getsmooth(b.getyinterp_right(sp, interp_number, freqlist), size_averaging);

                            Spline spr_l = new Spline(xinterp_BTHl, yinterp_BTHl);
                            Spline spr_r = new Spline(xinterp_BTHr, yinterp_BTHr);

                            cter = 0;
                            for (int asymcbth = 0; asymcbth < fctr; asymcbth++) {
                                // With both splines in place, each component compares the smoothed
                                // value at the mirrored offset with the smoothed value at the
                                // start offset, using the same sign rule as the other passes.
                                S_vol2[i][j][k][cter] = spr_r.spline_value(freqlist[t - 1 - asymcbth]);
                                S_vol[i][j][k][cter] = spr_l.spline_value(freqlist[asymcbth]);

                                switch (ppm.getIndex()) {
                                    case 0:
                                        ASYM_both.set(i, j, k, cter, S_vol2[i][j][k][cter] - S_vol[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                    case 1:
                                        ASYM_both.set(i, j, k, cter, S_vol[i][j][k][cter] - S_vol2[i][j][k][cter]);//**** Hz or PPM
                                        break;
                                }

                                cter++;
                            }

                           

                        } else {
                            // Excluded voxels get 0 in every component of all four outputs, so no
                            // component is left unset.
                            int cter = 0;
                            for (int asymcl = 0; asymcl < fctr; asymcl++) {
                                ASYM_none.set(i, j, k, cter, 0);
                                ASYM_left.set(i, j, k, cter, 0);
                                ASYM_right.set(i, j, k, cter, 0);
                                ASYM_both.set(i, j, k, cter, 0);

                                cter++;
                            }
                        }
                    }
                }
            }



            JistLogger.logOutput(2, "SETTING UP EXPORTS");


            // Each output takes the input's name plus a suffix and gets the input's header. Adding
            // them in the order none, left, right, both fixes their positions in the collection.
            ASYM_none.setName(Ix.getName() + "_asym_none");
            ASYM_none.setHeader(Ix.getHeader());
            ASYMVols.add(ASYM_none);

            ASYM_left.setName(Ix.getName() + "_asym_left");
            ASYM_left.setHeader(Ix.getHeader());
            ASYMVols.add(ASYM_left);

            ASYM_right.setName(Ix.getName() + "_asym_right");
            ASYM_right.setHeader(Ix.getHeader());
            ASYMVols.add(ASYM_right);

            ASYM_both.setName(Ix.getName() + "_asym_both");
            ASYM_both.setHeader(Ix.getHeader());
            ASYMVols.add(ASYM_both);


            JistLogger.logOutput(2, "FINISHED");
        }
    }
}
