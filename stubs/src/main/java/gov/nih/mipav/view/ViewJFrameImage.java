// Stand-in for the image viewer's image frame: a window titled with the image name that shows its
// middle slice in grey levels (lowest value black, highest white) and registers the image while open.
package gov.nih.mipav.view;

import gov.nih.mipav.model.structures.ModelImage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ViewJFrameImage extends ViewJFrameBase {

    private final ModelImage image;

    /**
     * Opens the frame at the given screen location (width = x, height = y).
     *
     * @param  lut  colour table for the grey levels 0..255; null for plain grey levels
     */
    public ViewJFrameImage(ModelImage image, IndexColorModel lut, Dimension location) {
        super(image.getImageName());
        this.image = image;
        final BufferedImage slice = toSlice(image, lut);
        final int zoom = Math.max(1, 256 / Math.max(slice.getWidth(), slice.getHeight()));
        JPanel view = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(slice, 0, 0, getWidth(), getHeight(), null);
            }
        };
        view.setPreferredSize(new Dimension(slice.getWidth() * zoom, slice.getHeight() * zoom));
        getContentPane().add(view);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
        setLocation(location.width, location.height);
        getUserInterface().registerImage(image, this);
        setVisible(true);
    }

    public void dispose() {
        getUserInterface().unregisterImage(image);
        super.dispose();
    }

    /** The middle slice, x to the right and y down, scaled to 0..255 over the image's range. */
    private static BufferedImage toSlice(ModelImage image, IndexColorModel lut) {
        int[] ext = image.getExtents();
        int nx = ext[0], ny = ext[1];
        int offset = (ext.length > 2) ? (ext[2] / 2) * nx * ny : 0;
        double min = image.getMin(), max = image.getMax();
        double scale = (max > min) ? 255.0 / (max - min) : 0.0;
        BufferedImage slice = (lut == null) ? new BufferedImage(nx, ny, BufferedImage.TYPE_BYTE_GRAY)
                : new BufferedImage(nx, ny, BufferedImage.TYPE_BYTE_INDEXED, lut);
        for (int y = 0; y < ny; y++) {
            for (int x = 0; x < nx; x++) {
                int grey = (int) Math.round((image.getDouble(offset + x + nx * y) - min) * scale);
                slice.getRaster().setSample(x, y, 0, grey);
            }
        }
        return slice;
    }
}
