// Stand-in for the pipeline host's ImageDataMipavWrapper: wraps a ModelImage as an image, without a copy.
package edu.jhu.ece.iacl.jist.structures.image;

import gov.nih.mipav.model.structures.ModelImage;

public class ImageDataMipavWrapper extends ImageDataMipav {
    public ImageDataMipavWrapper(ModelImage image) { super(image); }
}
