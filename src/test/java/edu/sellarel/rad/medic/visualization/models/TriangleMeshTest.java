/*
 * Builds TriangleMesh objects in code and checks normals, bounding box, scalar colours, appending
 * and both distance methods. square is the shared fixture: its buffers are sized first, then four
 * vertices and two triangles are added, then normals and box are computed. normalBuffer and
 * colorBuffer are private, so buffer reads them by reflection; renaming those fields breaks these
 * tests only when they run.
 */
package edu.sellarel.rad.medic.visualization.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.opengl.util.BufferUtil;

import edu.sellarel.rad.medic.visualization.structures.ScalarFloatData;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.vecmath.Point3f;

import org.junit.Test;

public class TriangleMeshTest
{
    /** Reads one of the mesh's buffers, which only drawing hands out (to GL). */
    private static float[] buffer(TriangleMesh mesh, String name) throws Exception
    {
        Field field = TriangleMesh.class.getDeclaredField(name);
        field.setAccessible(true);
        FloatBuffer buffer = (FloatBuffer) field.get(mesh);
        // Absolute get up to capacity reads the whole allocation and leaves the buffer's position
        // as it was.
        float[] values = new float[buffer.capacity()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = buffer.get(i);
        }
        return values;
    }

    /** The unit square at height z as two triangles. */
    private static TriangleMesh square(float z)
    {
        TriangleMesh mesh = new TriangleMesh();
        mesh.allocateBuffers(4, 2);
        mesh.addVertex(0, 0, z);
        mesh.addVertex(1, 0, z);
        mesh.addVertex(new float[] { 1, 1, z });
        mesh.addVertex(0, 1, z);
        // The vertices are 0 (0,0), 1 (1,0), 2 (1,1) and 3 (0,1); triangles 0 1 2 and 0 2 3 both
        // run counter-clockwise seen from +z.
        mesh.addPolygon(0, 1, 2);
        mesh.addPolygon(new int[] { 0, 2, 3 });
        mesh.computeNormals();
        mesh.computeBoundingBox();
        return mesh;
    }

    @Test
    public void builtByCodeNormalsBoxAndScalarColours() throws Exception
    {
        TriangleMesh mesh = square(0f);
        assertEquals("(0.0, 0.0, 0.0) - (1.0, 1.0, 0.0)", mesh.getBoundingBox().toString());

        ScalarFloatData scalars = new ScalarFloatData(4);
        for (float value : new float[] { 10, 20, 30, 40 })
        {
            scalars.addDataPoint(value);
        }
        mesh.setScalarBuffer(scalars);
        // All four vertex normals are expected to be (0, 0, 1), perpendicular to the flat square.
        assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 }, buffer(mesh, "normalBuffer"), 1e-6f);
        float[] colours = buffer(mesh, "colorBuffer");
        // the lowest value is blue, the highest red
        assertArrayEquals(new float[] { 0, 0, 1 }, new float[] { colours[0], colours[1], colours[2] }, 1e-6f);
        // Vertex 3 starts at float 9, with three floats per vertex, and carries 40, the highest
        // value.
        assertArrayEquals(new float[] { 1, 0, 0 }, new float[] { colours[9], colours[10], colours[11] }, 1e-6f);
    }

    @Test
    public void appendMeshShiftsTheNewTriangles()
    {
        TriangleMesh mesh = square(0f);
        TriangleMesh top = square(1f);
        FloatBuffer vertices = BufferUtil.newFloatBuffer(12);
        for (int i = 0; i < 4; i++)
        {
            vertices.put(top.getVertex(i));
        }
        IntBuffer triangles = BufferUtil.newIntBuffer(6);
        // These indices are local to the four appended vertices; the test expects appendMesh to
        // shift them by the four existing vertices.
        triangles.put(new int[] { 0, 1, 2, 0, 2, 3 });
        assertEquals(1f, mesh.computeDistance(new Point3f(0.5f, 0.5f, 1f)), 1e-6f);
        mesh.appendMesh(vertices, triangles, BufferUtil.newFloatBuffer(12));
        assertEquals(8, mesh.getVertexCount());
        assertEquals(4, mesh.getPolygonCount());
        // Triangle 0 2 3 of the top square, shifted by 4, becomes 4 6 7.
        assertArrayEquals(new int[] { 4, 6, 7 }, mesh.getPolygon(3));
        assertArrayEquals(new float[] { 1, 1, 1 }, mesh.getVertex(6), 0f);
        // The point was 1 above the bottom square before; it now lies on the top one.
        assertEquals(0f, mesh.computeDistance(new Point3f(0.5f, 0.5f, 1f)), 1e-6f);
        mesh.computeBoundingBox();
        assertEquals("(0.0, 0.0, 0.0) - (1.0, 1.0, 1.0)", mesh.getBoundingBox().toString());
    }

    @Test
    public void bothDistancesAgree()
    {
        TriangleMesh mesh = square(0f);
        Point3f[] points = { new Point3f(0.5f, 0.25f, 3f), new Point3f(0.25f, 0.5f, -2f), new Point3f(2f, 2f, 0f),
                new Point3f(-1f, 0.5f, 1f), new Point3f(0.5f, 0.5f, 0f) };
        // (2, 2, 0) is nearest the corner (1, 1, 0), and (-1, 0.5, 1) is nearest the edge point
        // (0, 0.5, 0), each sqrt(1 + 1) away.
        float[] expected = { 3f, 2f, (float) Math.sqrt(2), (float) Math.sqrt(2), 0f };
        for (int i = 0; i < points.length; i++)
        {
            assertEquals(expected[i], mesh.computeDistance(points[i]), 1e-6f);
            assertEquals(expected[i], mesh.computeDistance2(points[i]), 1e-6f);
        }
    }
}
