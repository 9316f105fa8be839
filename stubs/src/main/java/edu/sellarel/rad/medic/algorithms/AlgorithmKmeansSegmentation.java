// Stand-in for the project's K-means tissue classification of one image, a research algorithm that
// cannot be had here: a small working replacement that runs hard k-means (FuzzyCMeans with fuzziness 1)
// on the intensities with the class count, iterations and stopping difference given. Centroids start
// spread over the intensity range ("range"; the other initialisation modes fall back to it); memberships
// are 0 or 1. Accepted but not modelled: smoothing, outlier class (its image stays 0), inhomogeneity
// correction (field images are 1), edges (edge images stay 0) and adaptive smoothing.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmKmeansSegmentation extends AlgorithmBase {

    private final ModelImage[] destImages;

    private final String outputType;

    private final int nClasses;

    private final int nIterations;

    private final float maxDiff;

    private final boolean addOutliers;

    private final boolean correctField;

    private final boolean useEdges;

    private final boolean cropBackground;

    private final float backThreshold;

    private final boolean useRelative;

    public AlgorithmKmeansSegmentation(ModelImage[] destImages, ModelImage srcImage, int nResults, String initMode,
                                       String outputType, int nClasses, int nIterations, float maxDiff,
                                       float smoothing, boolean addOutliers, float outlierRatio,
                                       String inhomogeneityMode, int polynomialDegree, boolean useEdges,
                                       float edgeSmoothness, float edgeContrast, float edgePrior,
                                       boolean cropBackground, float backThreshold, boolean useRelative,
                                       boolean adaptiveSmoothing) {
        super(null, srcImage);
        this.destImages = destImages;
        this.outputType = outputType;
        this.nClasses = nClasses;
        this.nIterations = nIterations;
        this.maxDiff = maxDiff;
        this.addOutliers = addOutliers;
        this.correctField = !"none".equals(inhomogeneityMode);
        this.useEdges = useEdges;
        this.cropBackground = cropBackground;
        this.backThreshold = backThreshold;
        this.useRelative = useRelative;
    }

    public void runAlgorithm() {
        float[][] data = {AlgorithmFantasm.intensities(srcImage, destImages[0].getSize())};
        FuzzyCMeans kmeans = new FuzzyCMeans(data, AlgorithmFantasm.foreground(data, cropBackground, backThreshold,
                                                                                useRelative), nClasses, 1.0f);
        kmeans.initRange();
        kmeans.run(nIterations, maxDiff);
        AlgorithmFantasm.fillResults(destImages, 0, kmeans, outputType, addOutliers, correctField ? 1 : 0, useEdges);
        fireProgressStateChanged(100);
        setCompleted(true);
    }
}
