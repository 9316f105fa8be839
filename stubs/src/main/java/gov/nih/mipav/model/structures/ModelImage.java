// Stand-in for the image viewer host's ModelImage: a named image over ModelStorageBase's voxel storage.
package gov.nih.mipav.model.structures;

public class ModelImage extends ModelStorageBase {
    private String imageName;

    public ModelImage(int type, int[] extents, String name) {
        super(type, extents);
        this.imageName = name;
    }

    public String getImageName() { return imageName; }
    public void setImageName(String name) { imageName = name; }

    /** The frame showing this image, or null when no frame shows it. */
    public gov.nih.mipav.view.ViewJFrameImage getParentFrame() {
        return gov.nih.mipav.view.ViewUserInterface.getReference().getFrameContainingImage(this);
    }

    /** The host keeps a voxel mask for painting; this stand-in keeps none, so there is nothing to clear. */
    public void clearMask() { }
}
