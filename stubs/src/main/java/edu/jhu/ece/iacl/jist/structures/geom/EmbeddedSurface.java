// Stand-in for the pipeline host's EmbeddedSurface: a named triangle surface with one data value per vertex.
package edu.jhu.ece.iacl.jist.structures.geom;

import javax.vecmath.Point3f;

/** Vertices, triangles (three vertex indices each) and optional vertex data; buildAllTables builds the faces. */
public class EmbeddedSurface {
    /** A triangle of the surface. */
    public static class Face {
        private final int[] vertexes;

        public Face(int v0, int v1, int v2) { vertexes = new int[] {v0, v1, v2}; }

        public int[] getVertexes() { return vertexes; }
    }

    private String name = "";
    private final Point3f[] vertices;
    private final int[] indices;
    private double[] vertexData;
    private Face[] faces;

    /** indices holds three vertex indices per triangle; vertexData may be null. */
    public EmbeddedSurface(Point3f[] vertices, int[] indices, double[] vertexData) {
        this.vertices = vertices;
        this.indices = indices;
        this.vertexData = vertexData;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getVertexCount() { return vertices.length; }
    public Point3f getVertex(int i) { return vertices[i]; }
    public int[] getIndices() { return indices; }

    /** The vertex data, or null when none was read or set. */
    public double[] getVertexData() { return vertexData; }

    /** Sets vertex i's data; the other vertices start at 0. */
    public void setVertexData(int i, double value) {
        if (vertexData == null) vertexData = new double[vertices.length];
        vertexData[i] = value;
    }

    /** Builds the faces from the triangle indices. */
    public void buildAllTables() {
        faces = new Face[indices.length / 3];
        for (int f = 0; f < faces.length; f++) faces[f] = new Face(indices[3 * f], indices[3 * f + 1], indices[3 * f + 2]);
    }

    public Face[] getFaces() {
        if (faces == null) buildAllTables();
        return faces;
    }
}
