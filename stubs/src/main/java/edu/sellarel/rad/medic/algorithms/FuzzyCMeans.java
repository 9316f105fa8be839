// Stand-in core shared by the small replacements of the project's tissue classification algorithms
// (the research algorithms themselves cannot be had here): plain fuzzy c-means over voxel intensities,
// one value or one vector (one value per channel) per voxel. No spatial smoothing, field or outlier model.
package edu.sellarel.rad.medic.algorithms;

/**
 * Fuzzy c-means clustering. Data are given per channel, [channel][voxel]; memberships come out per class,
 * [class][voxel], and centroids per class, [class][channel]. A fuzziness of 1 or less gives hard
 * (k-means) memberships of 0 or 1. Voxels outside the mask get no membership and label 0.
 */
public class FuzzyCMeans {

    private final float[][] data;

    private final boolean[] mask;

    private final int nClasses;

    private final float fuzziness;

    private final float[][] centroids;

    private final float[][] memberships;

    /**
     * @param  data       intensities, [channel][voxel]
     * @param  mask       voxels to classify, or null for all
     * @param  nClasses   number of classes
     * @param  fuzziness  fuzziness exponent m (> 1); 1 or less for hard memberships
     */
    public FuzzyCMeans(float[][] data, boolean[] mask, int nClasses, float fuzziness) {
        this.data = data;
        this.mask = mask;
        this.nClasses = nClasses;
        this.fuzziness = fuzziness;
        centroids = new float[nClasses][data.length];
        memberships = new float[nClasses][data[0].length];
    }

    private boolean inMask(int voxel) {
        return (mask == null) || mask[voxel];
    }

    /** Spreads the centroids evenly over each channel's intensity range within the mask. */
    public void initRange() {
        for (int c = 0; c < data.length; c++) {
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (int v = 0; v < data[c].length; v++) {
                if (inMask(v)) {
                    min = Math.min(min, data[c][v]);
                    max = Math.max(max, data[c][v]);
                }
            }
            for (int k = 0; k < nClasses; k++) {
                centroids[k][c] = min + ((k + 0.5f) * (max - min)) / nClasses;
            }
        }
    }

    /**
     * Alternates membership and centroid updates until the largest membership change is below
     * maxDifference or maxIterations centroid updates have been made; then orders the classes by
     * increasing centroid.
     *
     * @return  the number of centroid updates made
     */
    public int run(int maxIterations, float maxDifference) {
        updateMemberships();
        int iterations = 0;
        while (iterations < maxIterations) {
            updateCentroids();
            iterations++;
            if (updateMemberships() < maxDifference) {
                break;
            }
        }
        sortClasses();
        return iterations;
    }

    /** @return  the largest change of a membership */
    private float updateMemberships() {
        float maxChange = 0.0f;
        double[] dist = new double[nClasses];
        for (int v = 0; v < memberships[0].length; v++) {
            if (!inMask(v)) {
                continue;
            }
            int nearest = 0;
            for (int k = 0; k < nClasses; k++) {
                dist[k] = 0.0;
                for (int c = 0; c < data.length; c++) {
                    double d = data[c][v] - centroids[k][c];
                    dist[k] += d * d;
                }
                if (dist[k] < dist[nearest]) {
                    nearest = k;
                }
            }
            double sum = 0.0;
            double nearestDist = dist[nearest];
            if ((fuzziness > 1.0f) && (nearestDist > 0.0)) {
                for (int k = 0; k < nClasses; k++) {
                    dist[k] = Math.pow(nearestDist / dist[k], 1.0 / (fuzziness - 1.0));
                    sum += dist[k];
                }
            }
            for (int k = 0; k < nClasses; k++) {
                float u = (sum > 0.0) ? (float) (dist[k] / sum) : ((k == nearest) ? 1.0f : 0.0f);
                maxChange = Math.max(maxChange, Math.abs(u - memberships[k][v]));
                memberships[k][v] = u;
            }
        }
        return maxChange;
    }

    private void updateCentroids() {
        for (int k = 0; k < nClasses; k++) {
            double weight = 0.0;
            double[] sum = new double[data.length];
            for (int v = 0; v < memberships[k].length; v++) {
                if (inMask(v) && (memberships[k][v] > 0.0f)) {
                    double w = (fuzziness > 1.0f) ? Math.pow(memberships[k][v], fuzziness) : memberships[k][v];
                    weight += w;
                    for (int c = 0; c < data.length; c++) {
                        sum[c] += w * data[c][v];
                    }
                }
            }
            if (weight > 0.0) {
                for (int c = 0; c < data.length; c++) {
                    centroids[k][c] = (float) (sum[c] / weight);
                }
            }
        }
    }

    /** Orders the classes by the sum of their centroid's channels, lowest first. */
    private void sortClasses() {
        for (int i = 1; i < nClasses; i++) {
            for (int k = i; (k > 0) && (total(centroids[k]) < total(centroids[k - 1])); k--) {
                float[] c = centroids[k];
                centroids[k] = centroids[k - 1];
                centroids[k - 1] = c;
                float[] u = memberships[k];
                memberships[k] = memberships[k - 1];
                memberships[k - 1] = u;
            }
        }
    }

    private static float total(float[] values) {
        float sum = 0.0f;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }

    /** @return  memberships, [class][voxel], classes in increasing centroid order after run */
    public float[][] getMemberships() {
        return memberships;
    }

    /** @return  centroids, [class][channel] */
    public float[][] getCentroids() {
        return centroids;
    }

    /** @return  per voxel, 1 + the class of largest membership; 0 outside the mask */
    public int[] getLabels() {
        int[] labels = new int[memberships[0].length];
        for (int v = 0; v < labels.length; v++) {
            if (inMask(v)) {
                int best = 0;
                for (int k = 1; k < nClasses; k++) {
                    if (memberships[k][v] > memberships[best][v]) {
                        best = k;
                    }
                }
                labels[v] = best + 1;
            }
        }
        return labels;
    }
}
