// Stand-in for the project's EMpv variant of its EM tissue classification (a research algorithm that
// cannot be had here): AlgorithmEMSegmentation's Gaussian mixture, the classes with equal proportions
// and one shared variance.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmEMpvSegmentation extends AlgorithmEMSegmentation {

    public AlgorithmEMpvSegmentation(ModelImage[] destImages, ModelImage srcImage, int nResults, String initMode,
                                    String outputType, int nClasses, int nIterations, float maxDiff, float smoothing,
                                    boolean addOutliers, float outlierRatio, String inhomogeneityMode,
                                    int polynomialDegree, boolean useEdges, float edgeSmoothness, float edgeContrast,
                                    float edgePrior, boolean cropBackground, float backThreshold, boolean useRelative,
                                    boolean adaptiveSmoothing) {
        super(destImages, srcImage, nResults, initMode, outputType, nClasses, nIterations, maxDiff, smoothing,
              addOutliers, outlierRatio, inhomogeneityMode, polynomialDegree, useEdges, edgeSmoothness, edgeContrast,
              edgePrior, cropBackground, backThreshold, useRelative, adaptiveSmoothing, false, false);
    }
}
