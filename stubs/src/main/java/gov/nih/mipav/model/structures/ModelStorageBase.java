// Stand-in for the image viewer host's ModelStorageBase: voxel storage with the data type constants the project names.
package gov.nih.mipav.model.structures;

/**
 * Voxel storage of an image of 2 to 4 dimensions. Values are kept as doubles and converted to the
 * image's data type when set; the linear index runs x fastest, then y, z and t.
 */
public class ModelStorageBase {
    public static final int BOOLEAN = 0, UBYTE = 1, INTEGER = 2, FLOAT = 3, DOUBLE = 4, ARGB = 5, ARGB_USHORT = 6,
            ARGB_FLOAT = 7;

    private int type;
    private int[] extents;
    private double[] data;
    private float[] resolutions;

    public ModelStorageBase(int type, int[] dimExtents) {
        this.type = type;
        this.extents = dimExtents.clone();
        int size = 1;
        for (int e : extents) size *= e;
        data = new double[size];
        resolutions = new float[extents.length];
        java.util.Arrays.fill(resolutions, 1f);
    }

    public int getType() { return type; }
    public int[] getExtents() { return extents.clone(); }
    public int getNDims() { return extents.length; }
    public int getSize() { return data.length; }
    public boolean isColorImage() { return type == ARGB || type == ARGB_USHORT || type == ARGB_FLOAT; }

    /** Resolutions (mm per voxel) of each dimension; the slice index is kept for the host's signature. */
    public float[] getResolutions(int slice) { return resolutions.clone(); }
    public void setResolutions(int slice, float[] res) {
        for (int i = 0; i < Math.min(res.length, resolutions.length); i++) resolutions[i] = res[i];
    }

    /** Converts a value to what this storage's data type can hold. */
    protected double convert(double v) {
        switch (type) {
            case BOOLEAN: return v != 0 ? 1 : 0;
            case UBYTE: return ((long) v) & 0xff;
            case INTEGER: return (int) v;
            case FLOAT: return (float) v;
            default: return v;
        }
    }

    protected int index(int x, int y, int z) { return x + extents[0] * (y + extents[1] * z); }

    public void set(int i, double v) { data[i] = convert(v); }
    public void set(int i, float v) { set(i, (double) v); }
    public void set(int i, int v) { set(i, (double) v); }
    public void set(int i, boolean v) { set(i, v ? 1.0 : 0.0); }
    public void set(int x, int y, int z, double v) { set(index(x, y, z), v); }
    public void set(int x, int y, int z, float v) { set(index(x, y, z), (double) v); }
    public void set(int x, int y, int z, int v) { set(index(x, y, z), (double) v); }
    public void set(int x, int y, int z, byte v) { set(index(x, y, z), (double) v); }
    public void set(int x, int y, int z, boolean v) { set(index(x, y, z), v); }

    public double getDouble(int i) { return data[i]; }
    public float getFloat(int i) { return (float) data[i]; }
    public short getShort(int i) { return (short) data[i]; }
    public boolean getBoolean(int i) { return data[i] != 0; }
    public double getDouble(int x, int y, int z) { return data[index(x, y, z)]; }
    public short getShort(int x, int y, int z) { return getShort(index(x, y, z)); }
    public boolean getBoolean(int x, int y, int z) { return getBoolean(index(x, y, z)); }

    public void importData(int start, float[] values, boolean calcMinMax) {
        for (int i = 0; i < values.length; i++) set(start + i, (double) values[i]);
    }
    public void exportData(int start, int length, float[] values) {
        for (int i = 0; i < length; i++) values[i] = (float) data[start + i];
    }

    public double getMin() { double m = Double.MAX_VALUE; for (double v : data) m = Math.min(m, v); return m; }
    public double getMax() { double m = -Double.MAX_VALUE; for (double v : data) m = Math.max(m, v); return m; }

    /** Releases the voxels. */
    public void disposeLocal() { data = new double[0]; }
}
