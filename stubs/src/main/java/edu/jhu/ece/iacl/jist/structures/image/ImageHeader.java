// Stand-in for the pipeline host's image header: the geometry an image hands on to images made from it.
package edu.jhu.ece.iacl.jist.structures.image;

public class ImageHeader {
    private float[] dimResolutions = {1f, 1f, 1f, 1f};

    public float[] getDimResolutions() { return dimResolutions.clone(); }
    public void setDimResolutions(float[] res) { dimResolutions = res.clone(); }
}
