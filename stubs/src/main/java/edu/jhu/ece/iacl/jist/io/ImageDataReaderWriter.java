// Stand-in for the pipeline host's ImageDataReaderWriter: reads and writes volumes as plain text.
package edu.jhu.ece.iacl.jist.io;

import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataMipav;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.model.structures.ModelStorageBase;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

/**
 * Volume file: first line "rows cols slices components", then every value, whitespace-separated,
 * row index fastest, then column, slice and component.
 */
public class ImageDataReaderWriter {
    private static final ImageDataReaderWriter instance = new ImageDataReaderWriter();

    public static ImageDataReaderWriter getInstance() { return instance; }

    /** Reads a volume named after the file (without extension); its voxels are doubles. */
    public ImageData read(File f) {
        try {
            String[] tok = new String(Files.readAllBytes(f.toPath())).trim().split("\\s+");
            int r = Integer.parseInt(tok[0]), c = Integer.parseInt(tok[1]);
            int s = Integer.parseInt(tok[2]), n = Integer.parseInt(tok[3]);
            if (tok.length != 4 + r * c * s * n)
                throw new IOException(f + ": " + (tok.length - 4) + " values, expected " + r * c * s * n);
            int[] ext = n > 1 ? new int[] {r, c, s, n} : s > 1 ? new int[] {r, c, s} : new int[] {r, c};
            ModelImage img = new ModelImage(ModelStorageBase.DOUBLE, ext, FileReaderWriter.getFileName(f));
            for (int i = 0; i < r * c * s * n; i++) img.set(i, Double.parseDouble(tok[4 + i]));
            return new ImageDataMipav(img);
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("cannot read volume " + f + ": " + e.getMessage(), e);
        }
    }

    /** Writes the volume to dir/<name>.txt and returns that file. */
    public File write(ImageData img, File dir) throws IOException {
        // In this stub the volume is written as plain text named <name>.txt, unlike JIST, whose
        // ImageDataReaderWriter saves volumes in image file formats.
        File f = new File(dir, img.getName() + ".txt");
        boolean asFloat = img.getType() == VoxelType.FLOAT;
        try (PrintWriter w = new PrintWriter(f)) {
            int r = img.getRows(), c = img.getCols(), s = img.getSlices(), n = img.getComponents();
            w.println(r + " " + c + " " + s + " " + n);
            for (int l = 0; l < n; l++)
                for (int k = 0; k < s; k++)
                    for (int j = 0; j < c; j++) {
                        StringBuilder line = new StringBuilder();
                        for (int i = 0; i < r; i++) {
                            double v = img.getDouble(i, j, k, l);
                            if (i > 0) line.append(' ');
                            if (v == Math.rint(v) && Math.abs(v) < 1e15) line.append((long) v);
                            else line.append(asFloat ? Float.toString((float) v) : Double.toString(v));
                        }
                        w.println(line);
                    }
        }
        return f;
    }
}
