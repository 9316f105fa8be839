package edu.ixderel.VUIIS.algorithms;

import edu.jhu.ece.iacl.jist.structures.image.ImageData;

/** Helpers of the masked multi-slice WASSR processing. */
public class MSWASSRMasked {

	/** The largest value of one slice, over all rows, columns and components. */
	public double getSliceMax(ImageData image, int slice) {
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < image.getRows(); i++)
			for (int j = 0; j < image.getCols(); j++)
				for (int l = 0; l < image.getComponents(); l++)
					max = Math.max(max, image.getDouble(i, j, slice, l));
		return max;
	}
}
