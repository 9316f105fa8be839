/*
 * Loads a mesh file through VTKMeshLoader while a progress dialog is shown, then treats the result
 * as a TriangleMesh. It measures the distance from the given point, cuts the mesh with the plane
 * given by a point and a normal, and prints the counts, the bounding box, the distance and each
 * cut segment. The process exits with status 1 on wrong usage, 2 when the loader returns null, and
 * 0 otherwise.
 */
package examples;

import edu.sellarel.rad.medic.visualization.framework.MedicDrawable;
import edu.sellarel.rad.medic.visualization.framework.loaders.VTKMeshLoader;
import edu.sellarel.rad.medic.visualization.models.TriangleMesh;
import edu.sellarel.rad.medic.visualization.primitives.Line;
import edu.sellarel.rad.medic.visualization.ui.ProgressBarDialog;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Example of the medic mesh library: loads an ASCII VTK surface and prints its counts, its
 * bounding box, the distance from a point to it and the segments a plane cuts from it.
 * Usage: MeshExample FILE.vtk X,Y,Z PLANE_POINT PLANE_NORMAL (each point as x,y,z).
 */
public class MeshExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 4)
        {
            System.err.println("usage: MeshExample FILE.vtk X,Y,Z PLANE_POINT PLANE_NORMAL");
            System.exit(1);
        }
        ProgressBarDialog progress = new ProgressBarDialog("Loading " + args[0]);
        progress.setVisible(true);
        MedicDrawable model;
        // The finally block disposes the dialog even when Load throws, so the window does not
        // outlive a failed load.
        try
        {
            model = new VTKMeshLoader().Load(args[0], progress);
        } finally
        {
            progress.dispose();
        }
        if (model == null)
        {
            System.out.println("Nothing loaded: " + args[0] + " is not an ASCII VTK POLYDATA triangle mesh");
            System.exit(2);
        }
        // A loaded drawable of any other class would throw ClassCastException here.
        TriangleMesh mesh = (TriangleMesh) model;
        float distance = mesh.computeDistance(new Point3f(parse(args[1])));
        Vector<Line> lines = mesh.intersectPlane(new Vector3f(parse(args[2])), new Vector3f(parse(args[3])));
        System.out.println("vertices: " + mesh.getVertexCount());
        System.out.println("triangles: " + mesh.getPolygonCount());
        System.out.println("bounding box: " + mesh.getBoundingBox());
        System.out.println("distance from " + args[1] + ": " + distance);
        System.out.println("segments cut by the plane: " + lines.size());
        for (Line line : lines)
        {
            System.out.println("  " + line);
        }
        // Ends the process with status 0 even if other threads, such as the dialog's, are still
        // running.
        System.exit(0);
    }

    /**
     * Reads the first three comma-separated numbers. Extra parts are ignored, fewer than three
     * throw ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
     */
    private static float[] parse(String point)
    {
        String[] parts = point.split(",");
        return new float[] { Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]) };
    }
}
