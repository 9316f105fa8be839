// Stand-in for the pipeline host's ImageData: a named image of rows x cols x slices x components voxels.
package edu.jhu.ece.iacl.jist.structures.image;

import gov.nih.mipav.model.structures.ModelImage;

/**
 * Base of the images algorithms exchange. Subclasses hold the voxels; the typed getters and setters
 * here go through getDouble / set. Missing trailing indices are 0.
 */
public abstract class ImageData {
    private String name = "";
    private ImageHeader header = new ImageHeader();

    public abstract int getRows();
    public abstract int getCols();
    public abstract int getSlices();
    public abstract int getComponents();
    public abstract VoxelType getType();
    public abstract double getDouble(int i, int j, int k, int l);
    public abstract void set(int i, int j, int k, int l, double value);

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ImageHeader getHeader() { return header; }
    public void setHeader(ImageHeader header) { this.header = header; }
    /** Releases the voxels; the base keeps none of its own. */
    public void dispose() { }

    public double getDouble(int i, int j, int k) { return getDouble(i, j, k, 0); }
    public float getFloat(int i, int j, int k, int l) { return (float) getDouble(i, j, k, l); }
    public float getFloat(int i, int j, int k) { return (float) getDouble(i, j, k, 0); }
    public int getInt(int i, int j, int k, int l) { return (int) getDouble(i, j, k, l); }
    public boolean getBoolean(int i, int j, int k) { return getDouble(i, j, k, 0) != 0; }

    public void set(int i, int j, int k, double value) { set(i, j, k, 0, value); }

    /** A new ModelImage holding a copy of the voxels (2-D, 3-D or 4-D as the sizes say), named as this. */
    public ModelImage getModelImageCopy() {
        int r = getRows(), c = getCols(), s = getSlices(), n = getComponents();
        int[] ext = n > 1 ? new int[] {r, c, s, n} : s > 1 ? new int[] {r, c, s} : new int[] {r, c};
        ModelImage img = new ModelImage(getType().mipavType, ext, getName());
        img.setResolutions(0, getHeader().getDimResolutions());
        int idx = 0;
        for (int l = 0; l < n; l++)
            for (int k = 0; k < s; k++)
                for (int j = 0; j < c; j++)
                    for (int i = 0; i < r; i++) img.set(idx++, getDouble(i, j, k, l));
        return img;
    }
}
