package edu.sellarel.rad.medic.visualization.models;

import edu.sellarel.rad.medic.visualization.DrawParam;
import edu.sellarel.rad.medic.visualization.primitives.BoundingBox;
import edu.sellarel.rad.medic.visualization.primitives.Line;
import edu.sellarel.rad.medic.visualization.primitives.Vertex;

import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A TriangleMesh object is a surface object used internally. It is
 * completely self-contained. The object manager will simply call functions
 * to generate OpenGL code.
 * <p>
 * This class manages the data and access functions for an object that
 * is represented by a <code>Vector</code> of defined vertices and a
 * second <code>Vector</code> to store triangle list definitions.
 */
/*
 * (non-javadoc)
 * TODO: Allow the user to manage vertex entries so the
 * OpenGL calls will be only issued once for a vertex ...
 */
public class TriangleMesh implements Drawable
{
    //----------------------------------------------------------------------
    //                          --[ Private Data Members ]--
    //----------------------------------------------------------------------
    private String       m_Name;
    private Vector<Vertex> m_Vertices;
    private Vector<Vector<Integer>> m_Polygons;
    private int m_FileType;
    private int m_DisplayListIdSurface;
    private int m_DisplayListIdEdges;
    private boolean m_UseCallList = false;
    private BoundingBox bBox;
    private boolean drawEdges = false;


    //----------------------------------------------------------------------
    //                          --[ Public Data Members ]--
    //----------------------------------------------------------------------
    public static final int FILE_ASCII = 1;
    public static final int FILE_BINARY = 2;


    public TriangleMesh()
    {
        bBox = new BoundingBox();
    }

    /**
     * Freeing up associated data
     */
    protected void finalize()
    {
        this.dispose();
    }

    public void dispose()
    {
    	// Release memory for all allocated resources
		System.out.println(("Surface `" + this.getName() + "` freeing up memory ... "));
		int polynum = getPolygonCount();
		int      vnum = getVertexCount();

		//------------------------------
		// Triangles and Vertices
		//------------------------------
		for (int i = 0 ; i < polynum ; i++) { m_Polygons.elementAt(i).clear(); m_Polygons.set(i,null); }
                // After this, m_Polygons and m_Vertices are null, so any later call that counts
                // them throws, including a second dispose from finalize.
                m_Polygons.clear(); m_Polygons = null;
		for (int i = 0 ; i < vnum ; i++)
		{
			m_Vertices.elementAt(i).point  = null;
			m_Vertices.elementAt(i).normal = null;
			m_Vertices.elementAt(i).color  = null;
			m_Vertices.set(i,null);
		}
                m_Vertices.clear(); m_Vertices = null;
                if (m_UseCallList) {
                    System.out.println(("Freeing GL Call Lists @BUG"));
                }

                System.gc();

            
    }

    public void setDrawParam(DrawParam drawParams) {
        // Only the parameter named "Edges" is read. parseBoolean treats any value other than
        // "true", in any case, as false.
        if (drawParams.getName().compareTo("Edges")==0)
        { drawEdges = Boolean.parseBoolean(drawParams.getValue());}
    }

    public BoundingBox getBoundingBox()
    {
        // Assuming it's already computed.
        return bBox;
    }

    public void preCompute()
    {
        return;
    }

    public boolean setupGLList(GLAutoDrawable glAutoDrawable)
    {
        GL gl= glAutoDrawable.getGL();
        // glGenLists(2) reserves two consecutive ids, so the edge list is always the surface id
        // plus one. Both lists must be compiled in the GL context that later calls drawGL.
        m_DisplayListIdSurface = gl.glGenLists(2);
        m_DisplayListIdEdges = m_DisplayListIdSurface + 1;

        gl.glNewList(m_DisplayListIdSurface, gl.GL_COMPILE);
        // Under GL_COMPILE, drawSurface is recorded, not executed. Vertex edits made after this
        // point do not show while the call lists are in use.
        this.drawSurface(glAutoDrawable,false);
        gl.glEndList();

        gl.glNewList(m_DisplayListIdEdges, gl.GL_COMPILE);
        this.drawSurface(glAutoDrawable,true);
        gl.glEndList();

        // Only after both lists exist may m_UseCallList be true. Setting it through
        // setUseCallList(true) without this call makes drawGL call list ids that were never
        // compiled.
        m_UseCallList = true;

        return m_UseCallList;// True if successful, false otherwise
    }

    /**
     * Reads only the first three indices of each polygon, so longer polygons are cut to a triangle
     * and shorter ones throw. Every vertex needs a non-null normal and point.
     */
    private void drawSurface(GLAutoDrawable drawable, boolean drawAsEdges) {
        GL gl= drawable.getGL();
        int polynum = getPolygonCount();
        for (int i = 0 ; i < polynum ; i++)
        {
                // Indices are positions in m_Vertices, so vertices must be added before any
                // polygon refers to them.
                Vertex v1 = m_Vertices.get(m_Polygons.get(i).get(0));
                Vertex v2 = m_Vertices.get(m_Polygons.get(i).get(1));
                Vertex v3 = m_Vertices.get(m_Polygons.get(i).get(2));
                // Draw a triangle
                if (drawAsEdges == false)
                {gl.glBegin(gl.GL_TRIANGLES);}
                else
                {gl.glBegin(gl.GL_LINE_LOOP);}
		gl.glNormal3f(v1.normal.x, v1.normal.y, v1.normal.z);
		gl.glVertex3f(v1.point.x,  v1.point.y,  v1.point.z);
                gl.glNormal3f(v2.normal.x, v2.normal.y, v2.normal.z);
		gl.glVertex3f(v2.point.x,  v2.point.y,  v2.point.z);
                gl.glNormal3f(v3.normal.x, v3.normal.y, v3.normal.z);
		gl.glVertex3f(v3.point.x,  v3.point.y,  v3.point.z);
                gl.glEnd();
        }

    }

    /**
     * Implement on this. The use a DisplayList if it is possible
     * to speed-up rendering. If you plan to use one, override
     * <code>setupGLList(GLAutoDrawable glAutoDrawable)</code>
     * and create your DisplayList GL code.
     * @param glAutoDrawable
     */
    public void drawGL(GLAutoDrawable glAutoDrawable)
    {
        GL gl= glAutoDrawable.getGL();
        if (drawEdges == false)
            {
                if (m_UseCallList == true)
                    {gl.glCallList(m_DisplayListIdSurface);}
                else
                    {this.drawSurface(glAutoDrawable,false);}
            }
        else
            {
                if (m_UseCallList == true)
                    {gl.glCallList(m_DisplayListIdEdges);}
                else
                    {this.drawSurface(glAutoDrawable,true);}
            }
    }

    /**
     * Implement this method. Once the bounding box is stored,
     * you can retrieve the current value by calling
     * <code>getBoundingBox()</code>
     */
    public void computeBoundingBox()
    {

        int vnum = getVertexCount();
 	// Starts the box at vertex 0, so an empty or unallocated vertex list throws here instead of
 	// giving an empty box.
 	Point3f temp = new Point3f(m_Vertices.get(0).point.x  ,
                                   m_Vertices.get(0).point.y  ,
                                   m_Vertices.get(0).point.z          );
 	Point3f m_BoxMin = new Point3f(temp.x  ,
                                       temp.y  ,
                                       temp.z          );
        Point3f m_BoxMax = new Point3f(m_BoxMin.x ,
				       m_BoxMin.y ,
				       m_BoxMin.z         );

 	for (int i = 1 ; i < vnum ; i++)
 	{
 		temp.set(m_Vertices.get(i).point.x,
			 m_Vertices.get(i).point.y,
			 m_Vertices.get(i).point.z       );
 		if (m_BoxMin.x > temp.x) m_BoxMin.x = temp.x;
 		if (m_BoxMin.y > temp.y) m_BoxMin.y = temp.y;
 		if (m_BoxMin.z > temp.z) m_BoxMin.z = temp.z;
			
 		if (m_BoxMax.x < temp.x) m_BoxMax.x = temp.x;
 		if (m_BoxMax.y < temp.y) m_BoxMax.y = temp.y;
 		if (m_BoxMax.z < temp.z) m_BoxMax.z = temp.z;
 	}
        // bBox keeps this result until the next call; getBoundingBox does not recompute it after
        // vertices change.
        bBox.set(m_BoxMin, m_BoxMax);

 	System.out.println(("Surface : " + this.getName()));
 	System.out.println(("Min [" + m_BoxMin.x +
 		", " + m_BoxMin.y + ", " + m_BoxMin.z  + "]"));
 	System.out.println(("Max [" + m_BoxMax.x +
 		", " + m_BoxMax.y + ", " + m_BoxMax.z  + "]"));

        
 	// Free acquired resources
 	m_BoxMax =  null;
 	m_BoxMin =  null;
 	temp     =  null;

    }

    /**
     * Compute per-vertex normals
     */
    public void computeNormals()
    {
        int vnum = getVertexCount();
        int pnum = getPolygonCount();

	float length = (float) 0.0;
	Vector3f avec   = new Vector3f(0,0,0);
	Vector3f bvec   = new Vector3f(0,0,0);
	Vector3f normal = new Vector3f(0,0,0);
				
	// Vertex normals should be previously allocated and set to 0

	System.out.println(("Computing Per-Vertex Normals ... "));
				
	// Compute vertex normals with neighborhoods
	for (int i = 0 ; i < pnum ; i++)
	{
            // The cross product of two edges has length twice the triangle's area, so larger
            // triangles weigh more in each vertex normal. For edges (2,0,0) and (0,3,0) it adds
            // (0,0,6).
            avec.sub(m_Vertices.get(m_Polygons.get(i).get(1)).point,
                            m_Vertices.get(m_Polygons.get(i).get(0)).point);
            bvec.sub(m_Vertices.get(m_Polygons.get(i).get(2)).point,
                            m_Vertices.get(m_Polygons.get(i).get(0)).point);
            normal.cross(avec, bvec);
            // Adds to the existing normal, so normals must start at zero. A second run adds onto
            // the unit normals left by the first.
            m_Vertices.elementAt(m_Polygons.get(i).get(0)).normal.add(normal);
            m_Vertices.elementAt(m_Polygons.get(i).get(1)).normal.add(normal);
            m_Vertices.elementAt(m_Polygons.get(i).get(2)).normal.add(normal);
	}
	// Normalize Results
	for (int i = 0 ; i < vnum ; i++)
            m_Vertices.elementAt(i).normal.normalize();

        // Free resources
	normal = null;
	bvec   = null;
	avec   = null;

    }

    /**
     * This method will intersect the TriangleMesh object with the plane given by
     * <code>point</code> and <code>normal</code>.
     * The result will be a list of line segments (<code>java.util.Vector</code>) that
     * one could use for plotting or other calculations.
     * @param point a point on the plane
     * @param normal the plane normal
     * @return list of line segments that represent intersection of the specified plane and object
     */
    public Vector<Line> intersectPlane(Vector3f point, Vector3f normal)
    {
        Vector<Line> lines = new Vector<Line>();
        int    polynum = getPolygonCount();
	Vector3f p1 = new Vector3f(0.0f,0.0f,0.0f);
	Vector3f i1 = new Vector3f(0.0f,0.0f,0.0f);
        Vector3f i2 = new Vector3f(0.0f,0.0f,0.0f);

        // The plane is every x with x·normal == d. The normal need not be unit length, because
        // computePlaneIntersection divides the same scale out.
        float d  = point.dot(normal);
        float u  = -1;
        int intersects = 0;
        for (int i = 0 ;i < polynum ; i++)
        {
            // Side 1-2
            intersects = 0;
            // Reset per triangle so an earlier triangle's hits cannot leak into this segment.
            i1.set(0,0,0); i2.set(0,0,0);
            p1.set(0,0,0);
            p1.sub(m_Vertices.get(m_Polygons.get(i).get(1)).point,
                    m_Vertices.get(m_Polygons.get(i).get(0)).point);
            // u is the fraction along the edge from vertex 0 to vertex 1. Only 0..1 lies on the
            // edge. A parallel edge returns -1 and is skipped.
            u = computePlaneIntersection(normal,m_Vertices.get(m_Polygons.get(i).get(0)).point, p1, d);
            if (u>=0 && u<=1) {
                i1.set(m_Vertices.get(m_Polygons.get(i).get(0)).point.x,
                        m_Vertices.get(m_Polygons.get(i).get(0)).point.y,
                        m_Vertices.get(m_Polygons.get(i).get(0)).point.z);
                p1.scale(u);
                i1.add(p1);
                intersects++;
            }
            // Side 1-3
            p1.set(0,0,0);
            p1.sub(m_Vertices.get(m_Polygons.get(i).get(2)).point,
                    m_Vertices.get(m_Polygons.get(i).get(0)).point);
            u = computePlaneIntersection(normal,m_Vertices.get(m_Polygons.get(i).get(0)).point, p1, d);
            if (u>=0 && u<=1) {
                p1.scale(u);
                // When edge 1-2 missed, this hit becomes i1, leaving i2 for edge 2-3.
                if (intersects == 0) {
                
                    i1.set(m_Vertices.get(m_Polygons.get(i).get(0)).point.x,
                        m_Vertices.get(m_Polygons.get(i).get(0)).point.y,
                        m_Vertices.get(m_Polygons.get(i).get(0)).point.z);
                    i1.add(p1);
                } else {
                    i2.set(m_Vertices.get(m_Polygons.get(i).get(0)).point.x,
                        m_Vertices.get(m_Polygons.get(i).get(0)).point.y,
                        m_Vertices.get(m_Polygons.get(i).get(0)).point.z);
                    i2.add(p1);
                }
                intersects++;
                
            }
            
            // Edge 2-3 is tested only while fewer than two hits were found, so a triangle never
            // gets more than two points.
            if (intersects != 2) {
            // Side 2-3
                p1.set(0,0,0);
                p1.sub(m_Vertices.get(m_Polygons.get(i).get(2)).point,
                m_Vertices.get(m_Polygons.get(i).get(1)).point);
                u = computePlaneIntersection(normal,m_Vertices.get(m_Polygons.get(i).get(1)).point, p1, d);
                if (u>=0) {
                    if (u<=1) {
                        i2.set(m_Vertices.get(m_Polygons.get(i).get(1)).point.x,
                            m_Vertices.get(m_Polygons.get(i).get(1)).point.y,
                            m_Vertices.get(m_Polygons.get(i).get(1)).point.z);
                        p1.scale(u);
                        i2.add(p1);
                        intersects++;
                    }
                }
            }
            
            // At this point You should have two intersections defined
            if (intersects == 2) {
                Line l = new Line();
                l.p1.set(i1.x,i1.y,i1.z);
                l.p2.set(i2.x,i2.y,i2.z);
                lines.addElement(l);
            }
        }

        return lines;
    }
        

    /**
     * Function that does computations for computing the intersection
     * with a plane.
     * @param normal
     * @param start
     * @param line
     * @param d
     * @return
     */
    private float computePlaneIntersection(Vector3f normal, Vector3f start, Vector3f line, float d)
    {

        float denom = (float) 0.0;
	float u = -1;

	denom = line.dot(normal);
	// A zero denominator means the edge is parallel to the plane. -1 lies outside 0..1, so callers
	// treat it as no crossing.
	if (denom == 0.0)
            return -1;
	// Solves (start + u*line)·normal = d. With normal (0,0,1), d 2, start z 0 and line z 4, u is
	// 0.5.
	u = d - start.dot(normal);
	return u/denom;
    }


    /**
     *  This method accepts as input a <code>Vector3f</code> object
     *  and it returns the smallest distance between the <code>point</code>
     *  and the TriangleMesh surface object.
     * @param point
     * @return smallest distance between point and surface object
     */
    public float computeDistance(Vector3f point)
    {
        // Stays infinite when there are no polygons or when every triangle faces away from the
        // point.
        float distance = Float.POSITIVE_INFINITY;

        float pd = (float) 0.0;
        float d  = (float) 0.0;
        int   polynum = getPolygonCount();
        float w = (float) 0.0;
        float v = (float) 0.0;
        float u = (float) 0.0;
        float area3 = (float) 0.0;
        float area2 = (float) 0.0;
        float area1 = (float) 0.0;

        Vector3f normal    = new Vector3f(0,0,0);
        Vector3f vecA      = new Vector3f(0,0,0);
        Vector3f vecB      = new Vector3f(0,0,0);
        Vector3f vecC      = new Vector3f(0,0,0);
        Vector3f isectPoint= new Vector3f(0,0,0);

            System.out.println(("Point is :  " + point.x + "," + point.y + "," + point.z));
            for (int i = 0 ;i < polynum ; i++)
            {
        /* Plane computation */
                    vecA.sub(m_Vertices.get(m_Polygons.get(i).get(1)).point,
                            m_Vertices.get(m_Polygons.get(i).get(0)).point);
                    vecB.sub(m_Vertices.get(m_Polygons.get(i).get(2)).point,
                            m_Vertices.get(m_Polygons.get(i).get(0)).point);
                    normal.cross( vecA, vecB);

                    // vecC.dot(normal) with vecC the unit normal gives |normal|, which is twice
                    // the triangle's area. It is the denominator for the barycentric ratios below.
                    vecC.normalize(normal);
                    area1 = vecC.dot(normal);

                    normal.normalize();
                    pd = m_Vertices.get(m_Polygons.get(i).get(1)).point.dot(normal);

        /* Distance computation */


                    vecC.sub(point, m_Vertices.get(m_Polygons.get(i).get(1)).point);
                    d = normal.dot(vecC);
                    // A negative signed distance means the point is behind the triangle in its
                    // winding order. The whole triangle is then skipped, including its vertices.
                    if (d<0) continue;



                    isectPoint.set(point.x, point.y, point.z);

                    // Moves the point along -normal by d to its projection on the triangle's
                    // plane.
                    vecC.set(-normal.x, -normal.y, -normal.z);
                    vecC.scale(d);
                    isectPoint.add(vecC);

        /* Point in Triangle test */

                    vecA.sub(m_Vertices.get(m_Polygons.get(i).get(1)).point,
                            isectPoint);
                    vecB.sub(m_Vertices.get(m_Polygons.get(i).get(2)).point,
                            isectPoint);
                    vecC.cross(vecA, vecB);
                    area2 =  normal.dot(vecC);
                    // Each sub-triangle area over the full area gives a barycentric weight. For
                    // the projection at the centroid, u, v and w are all 1/3.
                    u = area2/area1;

                    vecA.sub(m_Vertices.get(m_Polygons.get(i).get(2)).point,
                            isectPoint);
                    vecB.sub(m_Vertices.get(m_Polygons.get(i).get(0)).point,
                            isectPoint);
                    vecC.cross(vecA, vecB);
                    area3 = normal.dot(vecC);
                    v = area3/area1;

                    w = 1-u-v;

                    // All three weights within 0..1 means the projection lies inside the triangle,
                    // so the plane distance d is the answer.
                    if ((u>=0) && (u<=1) && (v>=0) && (v<=1) && (w>=0) && (w<=1))
                    {
                        if (d < distance) { distance = d;}
                    }
                    else
                    {
                        // Projection falls outside the triangle: use the closest vertex
                        for (int l = 0 ; l < 3 ; l++)
                        {
                            // Outside the triangle, only the three corners are measured, not the
                            // nearest edge point. The result can exceed the true distance.
                            vecC.sub(m_Vertices.get(m_Polygons.get(i).get(l)).point,
                                    point);
                            d = vecC.length();
                            if (d<distance) { distance = d;}
                        }
                    }
            }
    
    	return      distance;

    }
    

    public void setUseCallList(boolean value) {
        m_UseCallList = value;
    }


    
    public int getVertexCount()
    {
        return m_Vertices.size();
    }

    public String getName()
    {
        return m_Name;
    }

    public int getPolygonCount()
    {
        return m_Polygons.size();
    }

    public void setName(String name)
    {
        m_Name = name;
    }

    public int  getFileType      ()
    {
        return m_FileType;
    }

    public void setFileType (int type)
    {
        m_FileType = type;
    }

    public void allocateVertices(int num)
    {
        // The size is only an initial capacity. The Vector still grows past it, but this must run
        // before addVertex or any count.
        m_Vertices = new Vector<Vertex>(num);
    }

    public void addVertex(Vertex v)
    // Assuming there is enough space
    // The user needs to call <code>allocateVertices(int num);
    {
        m_Vertices.addElement(v);
    }

    public void allocatePolygons(int num)
    {
        // Must run before addPolygon or getPolygonCount, or they throw on a null list.
        m_Polygons = new Vector<Vector<Integer>>(num);
    }

    public void addPolygon(Vector<Integer> poly)
    {
        m_Polygons.addElement(poly);
    }

    /**
     * @return the m_UseCallList
     */
    public boolean useGLList() {
        return m_UseCallList;
    }
    
}
