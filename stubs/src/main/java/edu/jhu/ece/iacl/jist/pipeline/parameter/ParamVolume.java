// Stand-in for the pipeline host's ParamVolume: a volume parameter, read from and written to volume files.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataMipav;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;

import java.io.File;
import java.io.IOException;

public class ParamVolume extends ParamModel {
    private ImageData value;
    private final VoxelType type;
    private final int rows, cols, slices, components;

    public ParamVolume(String label) { this(label, null, -1, -1, -1, -1); }

    /** The voxel type (null: any) and the sizes (-1: any) the volume is meant to have. */
    public ParamVolume(String label, VoxelType type, int rows, int cols, int slices, int components) {
        super(label);
        this.type = type;
        this.rows = rows;
        this.cols = cols;
        this.slices = slices;
        this.components = components;
    }

    public ImageData getValue() { return value; }
    public void setValue(ImageData value) { this.value = value; }

    /** The volume as an ImageDataMipav (another kind of image is copied into one), or null. */
    public ImageDataMipav getImageData() {
        if (value != null && !(value instanceof ImageDataMipav)) value = new ImageDataMipav(value);
        return (ImageDataMipav) value;
    }

    /** Lets go of the volume. */
    public void dispose() { value = null; }

    public String getValueText() { return value == null ? "" : value.getName(); }

    /** The path of a volume file. */
    public void setValueFromString(String text) { value = ImageDataReaderWriter.getInstance().read(new File(text)); }

    /** Writes the volume to dir/<image name>.txt (the parameter's name when the image has none). */
    public void writeOutput(File dir) throws IOException {
        if (value == null) return;
        if (value.getName() == null || value.getName().isEmpty()) value.setName(getCommandLineName());
        File f = ImageDataReaderWriter.getInstance().write(value, dir);
        System.out.println(getLabel() + " = " + f.getPath());
    }
}
