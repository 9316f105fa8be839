// Stand-in for the project's K-means tissue classification of one image, a research algorithm that
// cannot be had here: a small working replacement, AlgorithmFantasm's fuzzy c-means with fuzziness 1
// (hard k-means, memberships 0 or 1) and the class count, iterations and stopping difference given.
// Centroids start spread over the intensity range ("range"; the other initialisation modes fall back to
// it). Accepted but not modelled: smoothing, outlier class (its image stays 0), inhomogeneity correction
// (field images are 1), edges (edge images stay 0) and adaptive smoothing.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmKmeansSegmentation extends AlgorithmFantasm {

    public AlgorithmKmeansSegmentation(ModelImage[] destImages, ModelImage srcImage, int nResults, String initMode,
                                       String outputType, int nClasses, int nIterations, float maxDiff,
                                       float smoothing, boolean addOutliers, float outlierRatio,
                                       String inhomogeneityMode, int polynomialDegree, boolean useEdges,
                                       float edgeSmoothness, float edgeContrast, float edgePrior,
                                       boolean cropBackground, float backThreshold, boolean useRelative,
                                       boolean adaptiveSmoothing) {
        super(destImages, srcImage, nResults, initMode, outputType, nClasses, nIterations, maxDiff, smoothing, 1.0f,
              addOutliers, outlierRatio, inhomogeneityMode, polynomialDegree, useEdges, edgeSmoothness, edgeContrast,
              edgePrior, cropBackground, backThreshold, useRelative, adaptiveSmoothing);
    }
}
