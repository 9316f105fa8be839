// Stand-in for the pipeline host's VoxelType: the data type of an image's voxels.
package edu.jhu.ece.iacl.jist.structures.image;

import gov.nih.mipav.model.structures.ModelStorageBase;

public enum VoxelType {
    BOOLEAN(ModelStorageBase.BOOLEAN), UBYTE(ModelStorageBase.UBYTE), INT(ModelStorageBase.INTEGER),
    FLOAT(ModelStorageBase.FLOAT), DOUBLE(ModelStorageBase.DOUBLE);

    /** The matching data type constant of ModelStorageBase. */
    public final int mipavType;

    VoxelType(int mipavType) { this.mipavType = mipavType; }

    /** The voxel type of a ModelStorageBase data type; DOUBLE for any type not listed. */
    public static VoxelType fromMipavType(int type) {
        for (VoxelType v : values()) if (v.mipavType == type) return v;
        return DOUBLE;
    }
}
