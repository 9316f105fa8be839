// Stand-in for the project's EM tissue classification of one image, a research algorithm that cannot be
// had here: a small working replacement that fits a Gaussian mixture to the intensities by
// expectation-maximisation, started from hard k-means (FuzzyCMeans with fuzziness 1, centroids spread
// over the intensity range); the memberships are the posterior probabilities of the classes and the hard
// classification their largest. It stops when no posterior changes by maxDiff or more, or after the
// given iterations. The two last arguments are read as: estimate the class proportions (else they stay
// equal) and give each class its own variance (else one variance is shared). Accepted but not modelled:
// the initialisation mode, smoothing, outlier class (its image stays 0), inhomogeneity correction (field
// images are 1), edges (edge images stay 0) and adaptive smoothing.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmEMSegmentation extends AlgorithmBase {

    private final ModelImage[] destImages;

    private final String outputType;

    private final int nClasses;

    private final int nIterations;

    private final float maxDiff;

    private final boolean addOutliers;

    private final int nFields;

    private final boolean useEdges;

    private final boolean cropBackground;

    private final float backThreshold;

    private final boolean useRelative;

    private final boolean estimatePriors;

    private final boolean separateVariances;

    public AlgorithmEMSegmentation(ModelImage[] destImages, ModelImage srcImage, int nResults, String initMode,
                                   String outputType, int nClasses, int nIterations, float maxDiff, float smoothing,
                                   boolean addOutliers, float outlierRatio, String inhomogeneityMode,
                                   int polynomialDegree, boolean useEdges, float edgeSmoothness, float edgeContrast,
                                   float edgePrior, boolean cropBackground, float backThreshold, boolean useRelative,
                                   boolean adaptiveSmoothing, boolean estimatePriors, boolean separateVariances) {
        super(null, srcImage);
        this.destImages = destImages;
        this.outputType = outputType;
        this.nClasses = nClasses;
        this.nIterations = nIterations;
        this.maxDiff = maxDiff;
        this.addOutliers = addOutliers;
        // the field images the dialog asks for: what nResults leaves to all result images after the
        // classes, the outlier class, the hard classification and the edges
        this.nFields = nResults - nClasses - (addOutliers ? 2 : 1) - (useEdges ? 3 : 0);
        this.useEdges = useEdges;
        this.cropBackground = cropBackground;
        this.backThreshold = backThreshold;
        this.useRelative = useRelative;
        this.estimatePriors = estimatePriors;
        this.separateVariances = separateVariances;
    }

    public void runAlgorithm() {
        float[][] data = {AlgorithmFantasm.intensities(srcImage, destImages[0].getSize())};
        boolean[] mask = AlgorithmFantasm.foreground(data, cropBackground, backThreshold, useRelative);
        FuzzyCMeans kmeans = new FuzzyCMeans(data, mask, nClasses, 1.0f);
        kmeans.initRange();
        kmeans.run(nIterations, maxDiff);
        fitMixture(data[0], mask, kmeans.getMemberships(), kmeans.getCentroids());
        AlgorithmFantasm.fillResults(destImages, 0, kmeans, outputType, addOutliers, nFields, useEdges);
        fireProgressStateChanged(100);
        setCompleted(true);
    }

    /**
     * EM of a Gaussian mixture from the given memberships: each M-step sets the class proportions, means
     * (written to centroids) and variances from the memberships, each E-step replaces the memberships by
     * the posteriors.
     */
    private void fitMixture(float[] values, boolean[] mask, float[][] memberships, float[][] centroids) {
        double[] prior = new double[nClasses], mean = new double[nClasses], var = new double[nClasses];
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int v = 0; v < values.length; v++) {
            if ((mask == null) || mask[v]) {
                min = Math.min(min, values[v]);
                max = Math.max(max, values[v]);
            }
        }
        // keeps a class whose voxels are all equal from a zero variance
        double minVar = 1e-6 * (((max - min) * (max - min)) + 1.0);
        double[] p = new double[nClasses];
        for (int iteration = 0; iteration < nIterations; iteration++) {
            double total = 0.0, pooled = 0.0;
            for (int k = 0; k < nClasses; k++) {
                double weight = 0.0, sum = 0.0, squares = 0.0;
                for (int v = 0; v < values.length; v++) {
                    if ((mask == null) || mask[v]) {
                        weight += memberships[k][v];
                        sum += memberships[k][v] * values[v];
                    }
                }
                mean[k] = (weight > 0.0) ? (sum / weight) : mean[k];
                for (int v = 0; v < values.length; v++) {
                    if ((mask == null) || mask[v]) {
                        squares += memberships[k][v] * (values[v] - mean[k]) * (values[v] - mean[k]);
                    }
                }
                prior[k] = weight;
                var[k] = (weight > 0.0) ? (squares / weight) : 0.0;
                total += weight;
                pooled += squares;
                centroids[k][0] = (float) mean[k];
            }
            for (int k = 0; k < nClasses; k++) {
                prior[k] = estimatePriors ? (prior[k] / total) : (1.0 / nClasses);
                var[k] = Math.max(minVar, separateVariances ? var[k] : (pooled / total));
            }
            float change = 0.0f;
            for (int v = 0; v < values.length; v++) {
                if ((mask != null) && !mask[v]) {
                    continue;
                }
                // log-likelihoods less their largest, so that far voxels do not underflow to 0 / 0
                double best = -Double.MAX_VALUE, sum = 0.0;
                for (int k = 0; k < nClasses; k++) {
                    double d = values[v] - mean[k];
                    p[k] = (prior[k] > 0.0) ? (Math.log(prior[k]) - (0.5 * Math.log(var[k])) - ((d * d) / (2.0 * var[k])))
                                            : Double.NEGATIVE_INFINITY;
                    best = Math.max(best, p[k]);
                }
                for (int k = 0; k < nClasses; k++) {
                    p[k] = Math.exp(p[k] - best);
                    sum += p[k];
                }
                for (int k = 0; k < nClasses; k++) {
                    float u = (float) (p[k] / sum);
                    change = Math.max(change, Math.abs(u - memberships[k][v]));
                    memberships[k][v] = u;
                }
            }
            if (change < maxDiff) {
                break;
            }
        }
    }
}
