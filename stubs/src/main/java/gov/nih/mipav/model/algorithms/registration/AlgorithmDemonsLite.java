// Small working replacement for the image viewer host's AlgorithmDemonsLite: demons registration of a source image onto a target.
package gov.nih.mipav.model.algorithms.registration;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.model.structures.ModelStorageBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Demons registration of the source (floating) image onto the target (reference) image, on a
 * pyramid of box-averaged levels from coarse to fine. Each iteration warps the source with the
 * current displacement field (trilinear, clamped at the edges) and moves every voxel along the mean
 * of the target's and the warped source's gradients by (W - T) g / (|g|^2 + (W - T)^2 / step^2), so
 * no voxel moves more than step / 2 voxels per iteration. "fluid-like" smooths each update with a
 * Gaussian of the given sigma (in voxels) before adding it; any other name ("diffusion-like")
 * smooths the whole field after adding the update.
 *
 * Not modelled: the image selection group (both result images are always made), colour images and
 * the time dimension (only the first volume of each image is read). Images are read by voxel index
 * on the target's grid; the displacement field is in voxels.
 *
 * getResultImages() gives [0] the registered source (FLOAT, target's extents) and [1] the
 * displacement field (FLOAT, x by y by z by 3: the x, y and z components).
 */
public class AlgorithmDemonsLite extends AlgorithmBase {

    private final ModelImage refImage;
    private final int pyramidLevel;
    private final int iters;
    private final float sigma;
    private final float stepSize;
    private final boolean fluid;
    private ModelImage[] resultImages;

    public AlgorithmDemonsLite(ModelImage floatImage, ModelImage refImage, int pyramidLevel, int iters,
            float sigma, float stepSize, String regularizationName, String imgSelectionGroup) {
        super(null, floatImage);
        this.refImage = refImage;
        this.pyramidLevel = pyramidLevel;
        this.iters = iters;
        this.sigma = sigma;
        this.stepSize = stepSize;
        this.fluid = "fluid-like".equalsIgnoreCase(regularizationName);
    }

    /** [0] the registered image, [1] the displacement field; null before the algorithm has run. */
    public ModelImage[] getResultImages() {
        return resultImages;
    }

    public void runAlgorithm() {
        int[] ext = refImage.getExtents();
        Volume target = new Volume(refImage, ext);
        Volume source = new Volume(srcImage, ext);

        // pyramid: level 0 is full size; each next level halves every dimension of 8 voxels or more
        List<Volume> targets = new ArrayList<Volume>();
        List<Volume> sources = new ArrayList<Volume>();
        targets.add(target);
        sources.add(source);
        while (targets.size() < pyramidLevel) {
            Volume t = targets.get(targets.size() - 1);
            if (t.nx < 8 && t.ny < 8 && t.nz < 8) {
                break;
            }
            targets.add(t.half());
            sources.add(sources.get(sources.size() - 1).half());
        }

        int total = Math.max(1, targets.size() * iters), done = 0;
        float[][] u = null;
        for (int level = targets.size() - 1; level >= 0; level--) {
            Volume t = targets.get(level);
            Volume s = sources.get(level);
            fireProgressStateChanged(srcImage.getImageName(), "Demons level " + level);
            u = (u == null) ? new float[3][t.size()] : targets.get(level + 1).upsample(u, t);
            float[][] gt = t.gradient();
            for (int it = 0; it < iters; it++) {
                Volume w = s.warp(u);
                float[][] gw = w.gradient();
                float[][] du = new float[3][t.size()];
                for (int i = 0; i < t.size(); i++) {
                    double diff = w.v[i] - t.v[i];
                    if (diff == 0) {
                        continue;
                    }
                    double gx = 0.5 * (gt[0][i] + gw[0][i]);
                    double gy = 0.5 * (gt[1][i] + gw[1][i]);
                    double gz = 0.5 * (gt[2][i] + gw[2][i]);
                    double denom = gx * gx + gy * gy + gz * gz + diff * diff / (stepSize * stepSize);
                    if (!(denom > 1e-12)) {
                        continue;
                    }
                    du[0][i] = (float) (-diff * gx / denom);
                    du[1][i] = (float) (-diff * gy / denom);
                    du[2][i] = (float) (-diff * gz / denom);
                }
                if (fluid) {
                    t.smooth(du, sigma);
                }
                for (int c = 0; c < 3; c++) {
                    for (int i = 0; i < t.size(); i++) {
                        u[c][i] += du[c][i];
                    }
                }
                if (!fluid) {
                    t.smooth(u, sigma);
                }
                fireProgressStateChanged(100 * ++done / total);
            }
        }

        ModelImage registered = new ModelImage(ModelStorageBase.FLOAT, new int[] {target.nx, target.ny, target.nz},
                srcImage.getImageName() + "_registered");
        ModelImage field = new ModelImage(ModelStorageBase.FLOAT, new int[] {target.nx, target.ny, target.nz, 3},
                srcImage.getImageName() + "_deformation");
        registered.setResolutions(0, refImage.getResolutions(0));
        field.setResolutions(0, refImage.getResolutions(0));
        Volume w = source.warp(u);
        for (int i = 0; i < target.size(); i++) {
            registered.set(i, w.v[i]);
            for (int c = 0; c < 3; c++) {
                field.set(i + c * target.size(), u[c][i]);
            }
        }
        resultImages = new ModelImage[] {registered, field};
        fireProgressStateChanged(100);
        setCompleted(true);
    }

    /** A 3-D float volume, x fastest; a 2-D image is one slice thick. */
    private static class Volume {
        final int nx, ny, nz;
        final float[] v;

        Volume(int nx, int ny, int nz) {
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
            v = new float[nx * ny * nz];
        }

        /** The first volume of the image, sampled by index on a grid of the given extents (clamped). */
        Volume(ModelImage img, int[] ext) {
            this(ext[0], ext[1], ext.length > 2 ? ext[2] : 1);
            int[] e = img.getExtents();
            int ex = e[0], ey = e[1], ez = e.length > 2 ? e[2] : 1;
            for (int z = 0; z < nz; z++) {
                for (int y = 0; y < ny; y++) {
                    for (int x = 0; x < nx; x++) {
                        int src = Math.min(x, ex - 1) + ex * (Math.min(y, ey - 1) + ey * Math.min(z, ez - 1));
                        v[x + nx * (y + ny * z)] = img.getFloat(src);
                    }
                }
            }
        }

        int size() {
            return v.length;
        }

        float at(int x, int y, int z) {
            x = Math.max(0, Math.min(nx - 1, x));
            y = Math.max(0, Math.min(ny - 1, y));
            z = Math.max(0, Math.min(nz - 1, z));
            return v[x + nx * (y + ny * z)];
        }

        /** Trilinear interpolation, clamped at the edges. */
        static float interp(float[] a, Volume g, double x, double y, double z) {
            x = Math.max(0, Math.min(g.nx - 1, x));
            y = Math.max(0, Math.min(g.ny - 1, y));
            z = Math.max(0, Math.min(g.nz - 1, z));
            int x0 = (int) x, y0 = (int) y, z0 = (int) z;
            int x1 = Math.min(x0 + 1, g.nx - 1), y1 = Math.min(y0 + 1, g.ny - 1), z1 = Math.min(z0 + 1, g.nz - 1);
            double fx = x - x0, fy = y - y0, fz = z - z0;
            double c00 = a[g.idx(x0, y0, z0)] * (1 - fx) + a[g.idx(x1, y0, z0)] * fx;
            double c10 = a[g.idx(x0, y1, z0)] * (1 - fx) + a[g.idx(x1, y1, z0)] * fx;
            double c01 = a[g.idx(x0, y0, z1)] * (1 - fx) + a[g.idx(x1, y0, z1)] * fx;
            double c11 = a[g.idx(x0, y1, z1)] * (1 - fx) + a[g.idx(x1, y1, z1)] * fx;
            return (float) (((c00 * (1 - fy) + c10 * fy) * (1 - fz)) + ((c01 * (1 - fy) + c11 * fy) * fz));
        }

        int idx(int x, int y, int z) {
            return x + nx * (y + ny * z);
        }

        static int halfOf(int n) {
            return n >= 8 ? (n + 1) / 2 : n;
        }

        /** The next pyramid level: 2-voxel box averages along every dimension of 8 voxels or more. */
        Volume half() {
            Volume h = new Volume(halfOf(nx), halfOf(ny), halfOf(nz));
            int fx = h.nx < nx ? 2 : 1, fy = h.ny < ny ? 2 : 1, fz = h.nz < nz ? 2 : 1;
            for (int z = 0; z < h.nz; z++) {
                for (int y = 0; y < h.ny; y++) {
                    for (int x = 0; x < h.nx; x++) {
                        float sum = 0;
                        for (int c = 0; c < fx * fy * fz; c++) {
                            sum += at(x * fx + c % fx, y * fy + (c / fx) % fy, z * fz + c / (fx * fy));
                        }
                        h.v[h.idx(x, y, z)] = sum / (fx * fy * fz);
                    }
                }
            }
            return h;
        }

        /** The field u of this (coarser) level, interpolated onto the finer grid and scaled to its voxels. */
        float[][] upsample(float[][] u, Volume fine) {
            int[] f = {fine.nx > nx ? 2 : 1, fine.ny > ny ? 2 : 1, fine.nz > nz ? 2 : 1};
            float[][] r = new float[3][fine.size()];
            for (int z = 0; z < fine.nz; z++) {
                for (int y = 0; y < fine.ny; y++) {
                    for (int x = 0; x < fine.nx; x++) {
                        double cx = f[0] == 2 ? (x - 0.5) / 2 : x;
                        double cy = f[1] == 2 ? (y - 0.5) / 2 : y;
                        double cz = f[2] == 2 ? (z - 0.5) / 2 : z;
                        for (int c = 0; c < 3; c++) {
                            r[c][fine.idx(x, y, z)] = f[c] * interp(u[c], this, cx, cy, cz);
                        }
                    }
                }
            }
            return r;
        }

        /** This volume sampled at x + u(x). */
        Volume warp(float[][] u) {
            Volume w = new Volume(nx, ny, nz);
            for (int z = 0; z < nz; z++) {
                for (int y = 0; y < ny; y++) {
                    for (int x = 0; x < nx; x++) {
                        int i = idx(x, y, z);
                        w.v[i] = interp(v, this, x + u[0][i], y + u[1][i], z + u[2][i]);
                    }
                }
            }
            return w;
        }

        /** Central differences (one-sided at the edges), per voxel. */
        float[][] gradient() {
            float[][] g = new float[3][size()];
            for (int z = 0; z < nz; z++) {
                for (int y = 0; y < ny; y++) {
                    for (int x = 0; x < nx; x++) {
                        int i = idx(x, y, z);
                        g[0][i] = (at(x + 1, y, z) - at(x - 1, y, z)) / 2;
                        g[1][i] = (at(x, y + 1, z) - at(x, y - 1, z)) / 2;
                        g[2][i] = (at(x, y, z + 1) - at(x, y, z - 1)) / 2;
                    }
                }
            }
            return g;
        }

        /** Separable Gaussian smoothing of each component, in place, edges clamped. */
        void smooth(float[][] u, float s) {
            if (s <= 0) {
                return;
            }
            int r = (int) Math.ceil(3 * s);
            float[] k = new float[2 * r + 1];
            float sum = 0;
            for (int i = -r; i <= r; i++) {
                sum += k[i + r] = (float) Math.exp(-i * i / (2.0 * s * s));
            }
            for (int i = 0; i < k.length; i++) {
                k[i] /= sum;
            }
            int[] n = {nx, ny, nz};
            int[] stride = {1, nx, nx * ny};
            for (float[] a : u) {
                for (int d = 0; d < 3; d++) {
                    if (n[d] == 1) {
                        continue;
                    }
                    float[] b = a.clone();
                    for (int i = 0; i < a.length; i++) {
                        int pos = (i / stride[d]) % n[d];
                        float acc = 0;
                        for (int j = -r; j <= r; j++) {
                            int p = Math.max(0, Math.min(n[d] - 1, pos + j));
                            acc += k[j + r] * b[i + (p - pos) * stride[d]];
                        }
                        a[i] = acc;
                    }
                }
            }
        }
    }
}
