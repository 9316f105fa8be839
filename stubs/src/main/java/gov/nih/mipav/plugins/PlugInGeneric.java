// Stand-in for the image viewer host's PlugInGeneric interface: a plug-in the host starts with no image.
package gov.nih.mipav.plugins;

public interface PlugInGeneric {
    /** Runs the plug-in. */
    void run();
}
