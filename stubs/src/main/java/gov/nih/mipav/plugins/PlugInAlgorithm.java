// Stand-in for the image viewer's plug-in interface for algorithms started on an image frame.
package gov.nih.mipav.plugins;

import gov.nih.mipav.model.structures.ModelImage;

import java.awt.Frame;

public interface PlugInAlgorithm {

    /** Starts the plug-in on the image shown in the frame. */
    void run(Frame parentFrame, ModelImage image);
}
