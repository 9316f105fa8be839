// Stand-in for the project's Fantasm tissue classification of one image, a research algorithm that
// cannot be had here: a small working replacement that runs plain fuzzy c-means (FuzzyCMeans) on the
// intensities with the class count, iterations, stopping difference and fuzziness given. Centroids
// start spread over the intensity range ("range"; the other initialisation modes fall back to it).
// Accepted but not modelled: smoothing, outlier class (its image stays 0), inhomogeneity correction
// (field images are 1), edges (edge images stay 0), adaptive smoothing and the distance mode.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmFantasm extends AlgorithmBase {

    private final ModelImage[] destImages;

    private final String outputType;

    private final int nClasses;

    private final int nIterations;

    private final float maxDiff;

    private final float fuzziness;

    private final boolean addOutliers;

    private final int nFields;

    private final boolean useEdges;

    private final boolean cropBackground;

    private final float backThreshold;

    private final boolean useRelative;

    public AlgorithmFantasm(ModelImage[] destImages, ModelImage srcImage, int nResults, String initMode,
                            String outputType, int nClasses, int nIterations, float maxDiff, float smoothing,
                            float fuzziness, boolean addOutliers, float outlierRatio, String inhomogeneityMode,
                            int polynomialDegree, boolean useEdges, float edgeSmoothness, float edgeContrast,
                            float edgePrior, boolean cropBackground, float backThreshold, boolean useRelative,
                            boolean adaptiveSmoothing, String distanceMode) {
        super(null, srcImage);
        this.destImages = destImages;
        this.outputType = outputType;
        this.nClasses = nClasses;
        this.nIterations = nIterations;
        this.maxDiff = maxDiff;
        this.fuzziness = fuzziness;
        this.addOutliers = addOutliers;
        // the field images the dialog asks for: what nResults leaves to all result images after the
        // classes, the outlier class, the hard classification and the edges
        this.nFields = nResults - nClasses - (addOutliers ? 2 : 1) - (useEdges ? 3 : 0);
        this.useEdges = useEdges;
        this.cropBackground = cropBackground;
        this.backThreshold = backThreshold;
        this.useRelative = useRelative;
    }

    /** Same, with the "Gaussian" distance mode. */
    public AlgorithmFantasm(ModelImage[] destImages, ModelImage srcImage, int nResults, String initMode,
                            String outputType, int nClasses, int nIterations, float maxDiff, float smoothing,
                            float fuzziness, boolean addOutliers, float outlierRatio, String inhomogeneityMode,
                            int polynomialDegree, boolean useEdges, float edgeSmoothness, float edgeContrast,
                            float edgePrior, boolean cropBackground, float backThreshold, boolean useRelative,
                            boolean adaptiveSmoothing) {
        this(destImages, srcImage, nResults, initMode, outputType, nClasses, nIterations, maxDiff, smoothing,
             fuzziness, addOutliers, outlierRatio, inhomogeneityMode, polynomialDegree, useEdges, edgeSmoothness,
             edgeContrast, edgePrior, cropBackground, backThreshold, useRelative, adaptiveSmoothing, "Gaussian");
    }

    public void runAlgorithm() {
        float[][] data = {intensities(srcImage, destImages[0].getSize())};
        FuzzyCMeans fcm = new FuzzyCMeans(data, foreground(data, cropBackground, backThreshold, useRelative),
                                          nClasses, fuzziness);
        fcm.initRange();
        fcm.run(nIterations, maxDiff);
        fillResults(destImages, 0, fcm, outputType, addOutliers, nFields, useEdges);
        fireProgressStateChanged(100);
        setCompleted(true);
    }

    /** The first size voxels of the image. */
    static float[] intensities(ModelImage image, int size) {
        float[] values = new float[size];
        image.exportData(0, size, values);
        return values;
    }

    /**
     * The voxels above the background threshold in some channel (relative: a fraction of the channel's
     * largest value); null (all voxels) when the background is not cropped.
     */
    static boolean[] foreground(float[][] data, boolean crop, float threshold, boolean relative) {
        if (!crop) {
            return null;
        }
        boolean[] mask = new boolean[data[0].length];
        for (float[] channel : data) {
            float limit = threshold;
            if (relative) {
                float max = -Float.MAX_VALUE;
                for (float value : channel) {
                    max = Math.max(max, value);
                }
                limit = threshold * max;
            }
            for (int v = 0; v < mask.length; v++) {
                mask[v] |= channel[v] > limit;
            }
        }
        return mask;
    }

    /**
     * Fills one block of result images from start, in the dialog's order: class memberships and the
     * outlier class (unless hard output), the hard classification (unless fuzzy output), then for all
     * result images nFields field images (1) and three edge images (0) when edges are used.
     *
     * @return  the index after the block
     */
    static int fillResults(ModelImage[] dest, int start, FuzzyCMeans fcm, String outputType, boolean addOutliers,
                           int nFields, boolean useEdges) {
        int n = start;
        if (!outputType.equals("hard_segmentation")) {
            for (float[] membership : fcm.getMemberships()) {
                dest[n++].importData(0, membership, true);
            }
            if (addOutliers) {
                n++;
            }
        }
        if (!outputType.equals("fuzzy_segmentation")) {
            int[] labels = fcm.getLabels();
            for (int v = 0; v < labels.length; v++) {
                dest[n].set(v, labels[v]);
            }
            n++;
        }
        if (outputType.equals("all_result_images")) {
            for (int i = 0; i < nFields; i++, n++) {
                for (int v = 0; v < dest[n].getSize(); v++) {
                    dest[n].set(v, 1.0f);
                }
            }
            if (useEdges) {
                n += 3;
            }
        }
        return n;
    }
}
