// Stand-in for the pipeline host's ImageDataMipav: an image held in the image viewer's ModelImage.
package edu.jhu.ece.iacl.jist.structures.image;

import gov.nih.mipav.model.structures.ModelImage;

/** Row index fastest in the ModelImage's voxel order, then column, slice and component. */
public class ImageDataMipav extends ImageData {
    private final ModelImage image;
    private final int rows, cols, slices, components;

    /** Wraps the ModelImage without copying it; its name becomes this image's name. */
    public ImageDataMipav(ModelImage image) {
        this.image = image;
        int[] ext = image.getExtents();
        rows = ext[0];
        cols = ext.length > 1 ? ext[1] : 1;
        slices = ext.length > 2 ? ext[2] : 1;
        components = ext.length > 3 ? ext[3] : 1;
        super.setName(image.getImageName());
        ImageHeader h = new ImageHeader();
        h.setDimResolutions(image.getResolutions(0));
        setHeader(h);
    }

    /** A copy of another image, with its name and header. */
    public ImageDataMipav(ImageData src) {
        this(src.getModelImageCopy());
        setHeader(src.getHeader());
    }

    public void setName(String name) {
        super.setName(name);
        image.setImageName(name);
    }

    /** Releases the ModelImage's voxels. */
    public void dispose() { image.disposeLocal(); }

    public int getRows() { return rows; }
    public int getCols() { return cols; }
    public int getSlices() { return slices; }
    public int getComponents() { return components; }
    public VoxelType getType() { return VoxelType.fromMipavType(image.getType()); }

    private int index(int i, int j, int k, int l) { return i + rows * (j + cols * (k + slices * l)); }

    public double getDouble(int i, int j, int k, int l) { return image.getDouble(index(i, j, k, l)); }
    public void set(int i, int j, int k, int l, double value) { image.set(index(i, j, k, l), value); }
}
