/*
 * Loads small VTK files from the test resources and checks the TriangleMesh each one gives:
 * counts, bounding box, distances and plane cuts. needsDisplay runs before each test and skips it
 * on a headless machine; otherwise it builds the progress dialog that load passes along with each
 * file.
 */
package edu.sellarel.rad.medic.visualization.framework.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sellarel.rad.medic.visualization.models.TriangleMesh;
import edu.sellarel.rad.medic.visualization.primitives.Line;
import edu.sellarel.rad.medic.visualization.ui.ProgressBarDialog;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The mesh example's job: load hand-written VTK files and measure them. Needs a display (xvfb-run). */
public class VTKMeshLoaderTest
{
	private static final String DIR = "src/test/resources/meshes/";
	private ProgressBarDialog progress;

	@Before
	public void needsDisplay()
	{
		// A false assumption skips the test before any dialog is built.
		Assume.assumeFalse("the progress dialog needs a display", GraphicsEnvironment.isHeadless());
		progress = new ProgressBarDialog("test");
	}

	private TriangleMesh load(String name) throws Exception
	{
		// A null result passes through the cast unchanged, as the last test needs.
		return (TriangleMesh) new VTKMeshLoader().Load(DIR + name, progress);
	}

	@Test
	public void squaresWithAndWithoutScalars() throws Exception
	{
		for (String name : new String[] { "square.vtk", "square_scalars.vtk" })
		{
			TriangleMesh mesh = load(name);
			assertEquals(4, mesh.getVertexCount());
			assertEquals(2, mesh.getPolygonCount());
			assertEquals("(0.0, 0.0, 0.0) - (1.0, 1.0, 0.0)", mesh.getBoundingBox().toString());
			assertEquals(2f, mesh.computeDistance(new Point3f(0.5f, 0.5f, 2f)), 1e-6f);
			// behind the square and beside its edge x = 1
			assertEquals((float) Math.sqrt(2), mesh.computeDistance(new Point3f(2f, 0.5f, -1f)), 1e-6f);
			// The plane x = 0.5 crosses both triangles whatever their shared diagonal, so the cut
			// has one segment per triangle.
			Vector<Line> cut = mesh.intersectPlane(new Vector3f(0.5f, 0, 0), new Vector3f(1, 0, 0));
			assertEquals(2, cut.size());
		}
	}

	@Test
	public void closedOctahedron() throws Exception
	{
		TriangleMesh mesh = load("octahedron.vtk");
		assertEquals(6, mesh.getVertexCount());
		assertEquals(8, mesh.getPolygonCount());
		assertEquals("(-1.0, -1.0, -1.0) - (1.0, 1.0, 1.0)", mesh.getBoundingBox().toString());
		// from the centre, inside, every face is 1/sqrt(3) away
		assertEquals((float) (1 / Math.sqrt(3)), mesh.computeDistance(new Point3f(0, 0, 0)), 1e-6f);
		// The nearest point is (1/3, 1/3, 1/3) on the face x + y + z = 1, at (6 - 1) / sqrt(3) = 5
		// / sqrt(3), about 2.887.
		assertEquals((float) (5 / Math.sqrt(3)), mesh.computeDistance(new Point3f(2, 2, 2)), 1e-5f);
		// the plane z = 0.5 cuts a square of four segments, one per upper face
		Vector<Line> cut = mesh.intersectPlane(new Vector3f(0, 0, 0.5f), new Vector3f(0, 0, 1));
		assertEquals(4, cut.size());
		for (Line line : cut)
		{
			assertEquals(0.5f, line.p1.z, 1e-6f);
			// Where |x| + |y| + |z| = 1 meets z = 0.5, |x| + |y| is 0.5; only p1 of each segment
			// is checked.
			assertEquals(0.5f, Math.abs(line.p1.x) + Math.abs(line.p1.y), 1e-6f);
		}
	}

	@Test
	public void otherFilesLoadAsNothing() throws Exception
	{
		// An exception from Load fails the test; only null passes.
		assertNull(load("not_vtk.stl"));
		assertNull(load("binary.vtk"));
		assertNull(load("missing.vtk"));
	}
}
