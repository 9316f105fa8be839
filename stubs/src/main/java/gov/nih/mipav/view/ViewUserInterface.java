// Stand-in for the image viewer's main user interface: the registry of the images open in frames, and
// a start (main) that opens image files in frames and runs a plug-in on the first one.
package gov.nih.mipav.view;

import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.model.structures.ModelStorageBase;
import gov.nih.mipav.plugins.PlugInAlgorithm;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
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
     * Reads a volume file: first line "rows cols slices components", then every value, row index
     * fastest. The image is named after the file, without its extension.
     */
    public static ModelImage readImage(File file) throws Exception {
        String[] tokens = new String(Files.readAllBytes(file.toPath())).trim().split("\\s+");
        int[] dims = new int[4];
        for (int i = 0; i < 4; i++) {
            dims[i] = Integer.parseInt(tokens[i]);
        }
        int[] extents = (dims[3] > 1) ? dims : (dims[2] > 1) ? new int[] {dims[0], dims[1], dims[2]}
                : new int[] {dims[0], dims[1]};
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        ModelImage image = new ModelImage(ModelStorageBase.FLOAT, extents, name);
        for (int i = 0; i < image.getSize(); i++) {
            image.set(i, Double.parseDouble(tokens[4 + i]));
        }
        return image;
    }

    /**
     * Usage: ViewUserInterface PLUGIN image.txt [image2.txt ...]. Opens each image in a frame and runs
     * the named PlugInAlgorithm on the first frame and its image.
     */
    public static void main(final String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ViewUserInterface PLUGIN image.txt [image2.txt ...]");
            System.exit(1);
        }
        final ModelImage[] opened = new ModelImage[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            opened[i - 1] = readImage(new File(args[i]));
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
