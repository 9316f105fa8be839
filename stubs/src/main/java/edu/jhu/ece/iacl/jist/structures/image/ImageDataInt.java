// Stand-in for the pipeline host's ImageDataInt: an image of int voxels.
package edu.jhu.ece.iacl.jist.structures.image;

public class ImageDataInt extends ImageData {
    private final int[][][][] data;

    /** Wraps the array (rows x cols x slices x components) without copying it. */
    public ImageDataInt(int[][][][] data) { this.data = data; }

    public int getRows() { return data.length; }
    public int getCols() { return data[0].length; }
    public int getSlices() { return data[0][0].length; }
    public int getComponents() { return data[0][0][0].length; }
    public VoxelType getType() { return VoxelType.INT; }
    public double getDouble(int i, int j, int k, int l) { return data[i][j][k][l]; }
    public void set(int i, int j, int k, int l, double value) { data[i][j][k][l] = (int) value; }
}
