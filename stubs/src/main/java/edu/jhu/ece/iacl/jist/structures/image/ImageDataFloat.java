// Stand-in for the pipeline host's ImageDataFloat: an image of float voxels.
package edu.jhu.ece.iacl.jist.structures.image;

public class ImageDataFloat extends ImageData {
    private final float[][][][] data;

    public ImageDataFloat(int rows, int cols, int slices, int components) {
        data = new float[rows][cols][slices][components];
    }

    public ImageDataFloat(int rows, int cols, int slices) { this(rows, cols, slices, 1); }

    /** A float copy of another image, with its name and header. */
    public ImageDataFloat(ImageData src) {
        this(src.getRows(), src.getCols(), src.getSlices(), src.getComponents());
        for (int i = 0; i < data.length; i++)
            for (int j = 0; j < data[i].length; j++)
                for (int k = 0; k < data[i][j].length; k++)
                    for (int l = 0; l < data[i][j][k].length; l++) data[i][j][k][l] = src.getFloat(i, j, k, l);
        setName(src.getName());
        setHeader(src.getHeader());
    }

    public int getRows() { return data.length; }
    public int getCols() { return data[0].length; }
    public int getSlices() { return data[0][0].length; }
    public int getComponents() { return data[0][0][0].length; }
    public VoxelType getType() { return VoxelType.FLOAT; }
    public double getDouble(int i, int j, int k, int l) { return data[i][j][k][l]; }
    public void set(int i, int j, int k, int l, double value) { data[i][j][k][l] = (float) value; }
}
