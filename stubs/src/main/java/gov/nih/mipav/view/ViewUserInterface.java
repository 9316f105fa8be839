// Stand-in for the image viewer's main user interface: the registry of the images open in frames, and
// a start (main) that opens image files in frames and runs a plug-in on the first one.
package gov.nih.mipav.view;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;

import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.plugins.PlugInAlgorithm;

import java.awt.Dimension;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ViewUserInterface {

    private static final ViewUserInterface reference = new ViewUserInterface();

    /** Open images by name, in the order they were opened, and the frame showing each. */
    private final Map<String, ModelImage> images = new LinkedHashMap<String, ModelImage>();

    private final Map<ModelImage, ViewJFrameImage> frames = new LinkedHashMap<ModelImage, ViewJFrameImage>();

    public static ViewUserInterface getReference() {
        return reference;
    }

    public synchronized void registerImage(ModelImage image, ViewJFrameImage frame) {
        images.put(image.getImageName(), image);
        frames.put(image, frame);
    }

    public synchronized void unregisterImage(ModelImage image) {
        images.values().remove(image);
        frames.remove(image);
    }

    public synchronized Enumeration<String> getRegisteredImageNames() {
        return Collections.enumeration(images.keySet());
    }

    public synchronized ModelImage getRegisteredImageByName(String name) {
        return images.get(name);
    }

    public synchronized ViewJFrameImage getFrameContainingImage(ModelImage image) {
        return frames.get(image);
    }

    /**
     * Usage: ViewUserInterface PLUGIN image.txt [image2.txt ...]. Opens each image (the pipeline host's
     * volume text format) in a frame and runs the named PlugInAlgorithm on the first frame and its image.
     */
    public static void main(final String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ViewUserInterface PLUGIN image.txt [image2.txt ...]");
            System.exit(1);
        }
        final ModelImage[] opened = new ModelImage[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            opened[i - 1] = ImageDataReaderWriter.getInstance().read(new File(args[i])).getModelImageCopy();
        }
        final PlugInAlgorithm plugIn = (PlugInAlgorithm) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < opened.length; i++) {
                    new ViewJFrameImage(opened[i], null, new Dimension(20 + (300 * i), 20));
                }
                plugIn.run(reference.getFrameContainingImage(opened[0]), opened[0]);
            }
        });
    }
}
