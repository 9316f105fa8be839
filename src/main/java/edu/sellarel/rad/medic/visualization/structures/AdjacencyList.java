package edu.sellarel.rad.medic.visualization.structures;

import edu.sellarel.rad.medic.visualization.models.TriangleMesh;

import java.util.ArrayList;
import java.util.List;

/**
 * The triangles of a mesh, and for each vertex the triangles that share it.
 */
public class AdjacencyList
{
    private final Triangle[] triangles;
    private final Triangle[][] aroundVertex;

    public AdjacencyList(TriangleMesh mesh)
    {
        int vertexcount = mesh.getVertexCount();
        triangles = new Triangle[mesh.getPolygonCount()];
        List<List<Triangle>> lists = new ArrayList<List<Triangle>>(vertexcount);
        for (int i = 0; i < vertexcount; i++)
        {
            lists.add(new ArrayList<Triangle>());
        }
        for (int t = 0; t < triangles.length; t++)
        {
            int[] polygon = mesh.getPolygon(t);
            triangles[t] = new Triangle(mesh.getVertex(polygon[0]), mesh.getVertex(polygon[1]), mesh.getVertex(polygon[2]));
            for (int k = 0; k < 3; k++)
            {
                lists.get(polygon[k]).add(triangles[t]);
            }
        }
        aroundVertex = new Triangle[vertexcount][];
        for (int i = 0; i < vertexcount; i++)
        {
            aroundVertex[i] = lists.get(i).toArray(new Triangle[0]);
        }
    }

    /** Returns every triangle of the mesh. */
    public Triangle[] getAllPrimitives()
    {
        return triangles;
    }

    /** Returns the triangles around a vertex, or null for an index outside the mesh. */
    public Triangle[] getPrimitives(int vertex)
    {
        if (vertex < 0 || vertex >= aroundVertex.length)
        {
            return null;
        }
        return aroundVertex[vertex];
    }
}
