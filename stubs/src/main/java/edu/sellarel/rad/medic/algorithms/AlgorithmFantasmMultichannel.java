// Stand-in for the project's multichannel Fantasm tissue classification, a research algorithm that
// cannot be had here: a small working replacement that runs plain fuzzy c-means (FuzzyCMeans) on one
// intensity vector per voxel (one value per channel image), with the class count, iterations, stopping
// difference and fuzziness given, centroids spread over each channel's range ("range"; other modes fall
// back to it). Accepted but not modelled: smoothing, outlier class (0), inhomogeneity correction (one
// field image of 1 per channel), edges (0), registration and the scaling mode. The background threshold
// is taken relative to each channel's largest value.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmFantasmMultichannel extends AlgorithmBase {

    private final ModelImage[] destImages;

    private final ModelImage[] srcImages;

    private final int nImages;

    private final String outputType;

    private final int nClasses;

    private final int nIterations;

    private final float maxDiff;

    private final float fuzziness;

    private final boolean addOutliers;

    private final boolean correctField;

    private final boolean useEdges;

    private final boolean cropBackground;

    private final float backThreshold;

    public AlgorithmFantasmMultichannel(ModelImage[] destImages, ModelImage[] srcImages, int nImages, int nResults,
                                        String initMode, String outputType, int nClasses, int nIterations,
                                        float maxDiff, float smoothing, float fuzziness, boolean addOutliers,
                                        float outlierRatio, boolean correctField, int polynomialDegree,
                                        boolean useEdges, float edgeSmoothness, float edgeContrast, float edgePrior,
                                        boolean useRegistration, int levels, int firstIter, int topIter,
                                        int lastIter, boolean cropBackground, float backThreshold,
                                        String scalingMode) {
        super(null, srcImages[0]);
        this.destImages = destImages;
        this.srcImages = srcImages;
        this.nImages = nImages;
        this.outputType = outputType;
        this.nClasses = nClasses;
        this.nIterations = nIterations;
        this.maxDiff = maxDiff;
        this.fuzziness = fuzziness;
        this.addOutliers = addOutliers;
        this.correctField = correctField;
        this.useEdges = useEdges;
        this.cropBackground = cropBackground;
        this.backThreshold = backThreshold;
    }

    public void runAlgorithm() {
        float[][] data = new float[nImages][];
        for (int c = 0; c < nImages; c++) {
            data[c] = AlgorithmFantasm.intensities(srcImages[c], destImages[0].getSize());
        }
        FuzzyCMeans fcm = new FuzzyCMeans(data, AlgorithmFantasm.foreground(data, cropBackground, backThreshold,
                                                                             true), nClasses, fuzziness);
        fcm.initRange();
        fcm.run(nIterations, maxDiff);
        AlgorithmFantasm.fillResults(destImages, 0, fcm, outputType, addOutliers, correctField ? nImages : 0,
                                     useEdges);
        fireProgressStateChanged(100);
        setCompleted(true);
    }
}
