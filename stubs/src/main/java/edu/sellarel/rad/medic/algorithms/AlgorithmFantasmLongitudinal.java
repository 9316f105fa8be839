// Stand-in for the project's longitudinal Fantasm tissue classification, a research algorithm that
// cannot be had here: a small working replacement that runs plain fuzzy c-means (FuzzyCMeans) on each
// time point's intensities in turn, with the class count, iterations, stopping difference and fuzziness
// given, centroids spread over the intensity range ("range"; other modes fall back to it), and fills
// one block of results per time point. Accepted but not modelled: smoothing, temporal correlation,
// outlier class (0), inhomogeneity correction (field 1), edges (0), registration and the scaling mode.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmFantasmLongitudinal extends AlgorithmBase {

    private final ModelImage[] destImages;

    private final ModelImage[] srcImages;

    private final int nImages;

    private final int nResults;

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

    private final boolean useRelative;

    public AlgorithmFantasmLongitudinal(ModelImage[] destImages, ModelImage[] srcImages, int nImages, int nResults,
                                        String initMode, String outputType, int nClasses, int nIterations,
                                        float maxDiff, float smoothing, float temporal, float fuzziness,
                                        boolean addOutliers, float outlierRatio, boolean correctField,
                                        int polynomialDegree, boolean useEdges, float edgeSmoothness,
                                        float edgeContrast, float edgePrior, boolean useRegistration, int levels,
                                        int firstIter, int topIter, int lastIter, boolean cropBackground,
                                        float backThreshold, String scalingMode, boolean useRelative) {
        super(null, srcImages[0]);
        this.destImages = destImages;
        this.srcImages = srcImages;
        this.nImages = nImages;
        this.nResults = nResults;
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
        this.useRelative = useRelative;
    }

    public void runAlgorithm() {
        for (int t = 0; t < nImages; t++) {
            float[][] data = {AlgorithmFantasm.intensities(srcImages[t], destImages[0].getSize())};
            FuzzyCMeans fcm = new FuzzyCMeans(data, AlgorithmFantasm.foreground(data, cropBackground,
                                                                                backThreshold, useRelative),
                                              nClasses, fuzziness);
            fcm.initRange();
            fcm.run(nIterations, maxDiff);
            AlgorithmFantasm.fillResults(destImages, t * nResults, fcm, outputType, addOutliers,
                                         correctField ? 1 : 0, useEdges);
            fireProgressStateChanged((100 * (t + 1)) / nImages);
        }
        setCompleted(true);
    }
}
