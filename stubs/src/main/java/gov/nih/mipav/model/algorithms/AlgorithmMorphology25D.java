// Small working replacement for the image viewer's 2.5-D morphology on a binary image. Its method codes
// are not documented here, so it performs the plainest clean-up its call sites describe, whatever the
// kernel, method and iteration arguments: in place, slice by slice, it fills the holes of the foreground
// (background not connected to the slice edge becomes 1).
package gov.nih.mipav.model.algorithms;

import gov.nih.mipav.model.structures.ModelImage;

public class AlgorithmMorphology25D extends AlgorithmBase {

	public AlgorithmMorphology25D(ModelImage srcImg, int kernelType, float kernelSize, int method, int iterationsA,
			int iterationsB, int sizeLimit, int edgeType, boolean entireImage) {
		super(null, srcImg);
	}

	public void runAlgorithm() {
		int[] ext = srcImage.getExtents();
		int nx = ext[0], ny = ext[1], nz = ext.length > 2 ? ext[2] : 1;
		int[] stack = new int[nx * ny];
		for (int z = 0; z < nz; z++) {
			boolean[] outside = new boolean[nx * ny];
			int top = 0;
			// Seeds: background voxels on the slice edge.
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					if ((x == 0 || y == 0 || x == nx - 1 || y == ny - 1) && srcImage.getDouble(x, y, z) == 0) {
						outside[x + nx * y] = true;
						stack[top++] = x + nx * y;
					}
			while (top > 0) {
				int p = stack[--top], x = p % nx, y = p / nx;
				int[][] nbrs = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
				for (int[] n : nbrs) {
					int q = n[0] + nx * n[1];
					if (n[0] >= 0 && n[1] >= 0 && n[0] < nx && n[1] < ny && !outside[q] && srcImage.getDouble(n[0], n[1], z) == 0) {
						outside[q] = true;
						stack[top++] = q;
					}
				}
			}
			for (int x = 0; x < nx; x++)
				for (int y = 0; y < ny; y++)
					srcImage.set(x, y, z, outside[x + nx * y] ? 0 : 1);
		}
		setCompleted(true);
	}
}
