// Plain stand-in for the pipeline's affine registration algorithm MedicAlgorithmFLIRT: whole-voxel translation only.
package edu.jhu.ece.iacl.plugins.registration;

import edu.jhu.ece.iacl.jist.pipeline.AlgorithmRuntimeException;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamOption;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataFloat;

/**
 * Registers the source volume onto the target by the whole-voxel translation, up to a quarter of
 * each dimension and at most 4 voxels, that gives the least mean squared difference over the
 * overlap (the smaller shift wins a tie). The registered volume is the source moved by it, edges
 * repeated, on the target's grid. The degrees of freedom and the cost function are kept but not
 * used: no rotation, scaling, shear or sub-voxel shift is searched.
 */
public class MedicAlgorithmFLIRT extends ProcessingAlgorithm {
    public ParamVolume target;
    public ParamVolume source;
    public ParamOption dof;
    public ParamOption costFunction;
    public ParamVolume registered;

    @Override
    protected void createInputParameters(ParamCollection inputParams) {
        inputParams.add(target = new ParamVolume("Target"));
        inputParams.add(source = new ParamVolume("Source"));
        inputParams.add(dof = new ParamOption("Degrees of freedom",
                new String[] {"Rigid (6)", "Rigid and global scale (7)", "Rigid and scales (9)", "Affine (12)"}));
        inputParams.add(costFunction = new ParamOption("Cost function", new String[] {"Correlation ratio",
                "Mutual information", "Normalized mutual information", "Least squares", "Normalized correlation"}));
    }

    @Override
    protected void createOutputParameters(ParamCollection outputParams) {
        outputParams.add(registered = new ParamVolume("Registered"));
    }

    @Override
    protected void execute(CalculationMonitor monitor) throws AlgorithmRuntimeException {
        ImageData t = target.getImageData(), s = source.getImageData();
        int[] n = {t.getRows(), t.getCols(), t.getSlices()};
        int[] r = new int[3], best = new int[3], d = new int[3];
        for (int a = 0; a < 3; a++) {
            r[a] = Math.min(4, n[a] / 4);
        }
        double bestCost = Double.MAX_VALUE;
        for (d[0] = -r[0]; d[0] <= r[0]; d[0]++) {
            for (d[1] = -r[1]; d[1] <= r[1]; d[1]++) {
                for (d[2] = -r[2]; d[2] <= r[2]; d[2]++) {
                    double sum = 0;
                    int count = 0;
                    for (int i = Math.max(0, -d[0]); i < Math.min(n[0], n[0] - d[0]); i++) {
                        for (int j = Math.max(0, -d[1]); j < Math.min(n[1], n[1] - d[1]); j++) {
                            for (int k = Math.max(0, -d[2]); k < Math.min(n[2], n[2] - d[2]); k++) {
                                double diff = s.getDouble(i + d[0], j + d[1], k + d[2]) - t.getDouble(i, j, k);
                                sum += diff * diff;
                                count++;
                            }
                        }
                    }
                    double cost = sum / Math.max(1, count);
                    int norm = d[0] * d[0] + d[1] * d[1] + d[2] * d[2];
                    int bestNorm = best[0] * best[0] + best[1] * best[1] + best[2] * best[2];
                    if (cost < bestCost || (cost == bestCost && norm < bestNorm)) {
                        bestCost = cost;
                        best = d.clone();
                    }
                }
            }
        }
        ImageData out = new ImageDataFloat(n[0], n[1], n[2]);
        for (int i = 0; i < n[0]; i++) {
            for (int j = 0; j < n[1]; j++) {
                for (int k = 0; k < n[2]; k++) {
                    out.set(i, j, k, s.getDouble(Math.max(0, Math.min(n[0] - 1, i + best[0])),
                            Math.max(0, Math.min(n[1] - 1, j + best[1])), Math.max(0, Math.min(n[2] - 1, k + best[2]))));
                }
            }
        }
        out.setName(s.getName() + "_reg");
        out.setHeader(t.getHeader());
        registered.setValue(out);
    }
}
