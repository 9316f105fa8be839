// Small working replacement for the image viewer's separable Gaussian blur: blurs the whole 2-D or 3-D
// image with the given sigmas (in the image's resolution units) into a result buffer. The two flags of
// the constructor are kept but not modelled; edges are handled by renormalising the clipped kernel.
package gov.nih.mipav.model.algorithms.filters;

import gov.nih.mipav.model.algorithms.AlgorithmBase;
import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmGaussianBlurSep extends AlgorithmBase {

	private final float[] sigmas;
	private float[] resultBuffer;

	public AlgorithmGaussianBlurSep(ModelImage srcImg, float[] sigmas, boolean entireImage, boolean image25D) {
		super(null, srcImg);
		this.sigmas = sigmas;
	}

	/** The blurred voxels, x fastest, then y, then z. */
	public float[] getResultBuffer() {
		return resultBuffer;
	}

	public void runAlgorithm() {
		int[] ext = srcImage.getExtents();
		int[] dims = {ext[0], ext.length > 1 ? ext[1] : 1, ext.length > 2 ? ext[2] : 1};
		float[] res = srcImage.getResolutions(0);
		float[] buf = new float[dims[0] * dims[1] * dims[2]];
		srcImage.exportData(0, buf.length, buf);
		int stride = 1;
		for (int d = 0; d < 3; d++) {
			if (d < sigmas.length && d < res.length && sigmas[d] > 0 && dims[d] > 1)
				buf = blurAxis(buf, dims, d, stride, sigmas[d] / res[d]);
			stride *= dims[d];
		}
		resultBuffer = buf;
		setCompleted(true);
	}

	/** Convolves along axis d (voxel step stride) with a Gaussian of sigma s voxels cut at 3 s. */
	private static float[] blurAxis(float[] in, int[] dims, int d, int stride, float s) {
		int r = Math.max(1, (int) Math.ceil(3 * s));
		float[] k = new float[2 * r + 1];
		for (int i = -r; i <= r; i++) k[i + r] = (float) Math.exp(-i * i / (2.0 * s * s));
		float[] out = new float[in.length];
		for (int i = 0; i < in.length; i++) {
			int pos = (i / stride) % dims[d];
			double sum = 0, wsum = 0;
			for (int j = Math.max(-r, -pos); j <= Math.min(r, dims[d] - 1 - pos); j++) {
				sum += k[j + r] * in[i + j * stride];
				wsum += k[j + r];
			}
			out[i] = (float) (sum / wsum);
		}
		return out;
	}
}
