// Stand-in for the pipeline host's surface reader/writer: legacy ASCII VTK POLYDATA triangle surfaces.
package edu.jhu.ece.iacl.jist.io;

import edu.jhu.ece.iacl.jist.structures.geom.EmbeddedSurface;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.vecmath.Point3f;

/**
 * POINTS, triangle POLYGONS and optional POINT_DATA SCALARS (the vertex data), one point, polygon
 * and value per line.
 */
public class SurfaceReaderWriter {
    private static final SurfaceReaderWriter instance = new SurfaceReaderWriter();

    public static SurfaceReaderWriter getInstance() { return instance; }

    /** Reads a surface named after the file (without extension). */
    public EmbeddedSurface read(File f) {
        try {
            String[] tok = new String(Files.readAllBytes(f.toPath())).split("\\s+");
            Point3f[] points = null;
            int[] indices = null;
            double[] data = null;
            for (int t = 0; t < tok.length; t++) {
                if (tok[t].equals("POINTS")) {
                    points = new Point3f[Integer.parseInt(tok[++t])];
                    t++; // the value type
                    for (int i = 0; i < points.length; i++, t += 3)
                        points[i] = new Point3f(Float.parseFloat(tok[t + 1]), Float.parseFloat(tok[t + 2]), Float.parseFloat(tok[t + 3]));
                } else if (tok[t].equals("POLYGONS")) {
                    indices = new int[3 * Integer.parseInt(tok[++t])];
                    t++; // the number of values
                    for (int i = 0; i < indices.length; i += 3, t += 4) {
                        if (!tok[t + 1].equals("3")) throw new IOException("only triangles are read, not " + tok[t + 1] + "-gons");
                        for (int k = 0; k < 3; k++) indices[i + k] = Integer.parseInt(tok[t + 2 + k]);
                    }
                } else if (tok[t].equals("LOOKUP_TABLE") && points != null) {
                    t++; // the table's name
                    data = new double[points.length];
                    for (int i = 0; i < data.length; i++) data[i] = Double.parseDouble(tok[++t]);
                }
            }
            if (points == null || indices == null) throw new IOException("no POINTS or POLYGONS");
            EmbeddedSurface surf = new EmbeddedSurface(points, indices, data);
            surf.setName(FileReaderWriter.getFileName(f));
            return surf;
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("cannot read surface " + f + ": " + e.getMessage(), e);
        }
    }

    /** Writes the surface to dir/<name>.vtk, its vertex data as point scalars, and returns that file. */
    public File write(EmbeddedSurface surf, File dir) throws IOException {
        File f = new File(dir, surf.getName() + ".vtk");
        try (PrintWriter w = new PrintWriter(f)) {
            w.println("# vtk DataFile Version 3.0");
            w.println(surf.getName());
            w.println("ASCII");
            w.println("DATASET POLYDATA");
            w.println("POINTS " + surf.getVertexCount() + " float");
            for (int i = 0; i < surf.getVertexCount(); i++) {
                Point3f p = surf.getVertex(i);
                w.println(p.x + " " + p.y + " " + p.z);
            }
            int[] ind = surf.getIndices();
            w.println("POLYGONS " + ind.length / 3 + " " + ind.length / 3 * 4);
            for (int i = 0; i < ind.length; i += 3) w.println("3 " + ind[i] + " " + ind[i + 1] + " " + ind[i + 2]);
            if (surf.getVertexData() != null) {
                w.println("POINT_DATA " + surf.getVertexCount());
                w.println("SCALARS data float 1");
                w.println("LOOKUP_TABLE default");
                for (double v : surf.getVertexData()) w.println((float) v);
            }
        }
        return f;
    }
}
