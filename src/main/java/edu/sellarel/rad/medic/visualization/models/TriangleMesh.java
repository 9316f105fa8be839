package edu.sellarel.rad.medic.visualization.models;

import com.sun.opengl.util.BufferUtil;

import edu.sellarel.rad.medic.visualization.framework.DrawParam;
import edu.sellarel.rad.medic.visualization.framework.MedicDrawable;
import edu.sellarel.rad.medic.visualization.framework.OpenGLHelper;
import edu.sellarel.rad.medic.visualization.primitives.DrawableBoundingBox;
import edu.sellarel.rad.medic.visualization.primitives.Line;
import edu.sellarel.rad.medic.visualization.structures.AdjacencyList;
import edu.sellarel.rad.medic.visualization.structures.LookUpTable;
import edu.sellarel.rad.medic.visualization.structures.ScalarFloatData;
import edu.sellarel.rad.medic.visualization.structures.Triangle;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.swing.JPanel;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/** 
 * This class draws a 3d triangular mesh.
 * The constructor will create a new model, while
 * the initVBO() function will upload all vertex data to OpenGL buffers.
 * 
 * The usage of this class is as follows:
 * 1) Call allocateVertexBuffer () and allocatePolygonBuffer ()
 * 2) Call either addVertex (x,y,z) or addVertex (float[]) for each vertex
 * 3) Call addPolygon (ia, ib, ic) or addPolygon (int []) for each index
 * 4) Call initVBO () to initialize the VBO.
 */

public class TriangleMesh extends MedicDrawable
{
    private IntBuffer VBOIDBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;
    private IntBuffer triangleBuffer;
    private ScalarFloatData scalarBuffer;
    private FloatBuffer colorBuffer;
    private int polygonCount;
    private boolean drawEdges = false;
    private AdjacencyList adjacencyList = null;
    private boolean useColor=false;
    
    private int vertexInsertCounter = 0;
    private int polygonInsertCounter = 0;

    private int m_FileType;
    private int m_DisplayListIdSurface;
    private int m_DisplayListIdEdges;
    private boolean m_UseCallList = false;

    public static final int FILE_ASCII = 1;
    public static final int FILE_BINARY = 2;

    public TriangleMesh()
    {
        scalarBuffer = null;
        m_BoundingBox = new DrawableBoundingBox();
    }

    @Override
    protected void finalize()
    {
        // dispose dereferences the buffers and does not check them for null.
        this.dispose();
    }

    /**
     * This function must be called by the user in order to create all necessary data structures
     * Once allocated, the vertex and triangle buffers may be filled using
     * addVertex + addPolygon.
     * Use as follows:
     * 1) Call this function first
     * 2) Fill the vertex and triangle buffers
     * 3) Call initVBO() to initialize OpenGL data
     * 4) You may now render this mesh.
     * @param vertexcount
     * @param polygoncount 
     */
    public void allocateBuffers(int vertexcount, int polygoncount)
    {
        // Both buffers must be allocated before any addVertex or addPolygon call, because those
        // calls write into them.
        this.allocatePolygonBuffer(polygoncount);
        this.allocateVertexBuffer(vertexcount);
    }

    /** Free up all memory
     */
    @Override
    public void dispose()
    {
        System.out.println("Surface `" + getName() + "` freeing up memory ... ");
        // VBOs are not released here
        vertexBuffer.clear();
        normalBuffer.clear();
        triangleBuffer.clear();
        if (scalarBuffer != null)
        {
            scalarBuffer.dispose();
        }
        scalarBuffer = null;
        vertexBuffer = null;
        normalBuffer = null;
        triangleBuffer = null;

        System.runFinalization();
        System.gc();
    }

    /**
     * Initialize VBO.
     * When this function is called, the vertex data will be uploaded to the device.
     * This function should be called by the OpenGL drawing thread.
     */
    public void initVBO(GLAutoDrawable drawable)
    {
        GL gl = drawable.getGL();
        // Four ids are used: 0 vertices, 1 normals, 2 triangle indices, 3 colors. The color id is
        // generated even when no colors are uploaded. A later upload reuses the same ids.
        if (VBOIDBuffer == null)
        {
            VBOIDBuffer = BufferUtil.newIntBuffer(4);
            gl.glGenBuffersARB(4, VBOIDBuffer);
        }
        // Buffer positions were advanced by the relative puts. Upload reads from the current
        // position, so every buffer is rewound first.
        vertexBuffer.rewind();
        normalBuffer.rewind();
        triangleBuffer.rewind();
        VBOIDBuffer.rewind();
        gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, VBOIDBuffer.get(0));
        // The size is in bytes: 3 components of 4 bytes each per vertex. For example, 1000
        // vertices upload 12000 bytes. The index buffer uses the same arithmetic, because ints are
        // also 4 bytes.
        gl.glBufferDataARB(GL.GL_ARRAY_BUFFER_ARB, (getVertexCount()) * 3 * BufferUtil.SIZEOF_FLOAT,
                vertexBuffer, GL.GL_STATIC_DRAW_ARB);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER_ARB, VBOIDBuffer.get(1));
        gl.glBufferDataARB(GL.GL_ARRAY_BUFFER_ARB, (getVertexCount()) * 3 * BufferUtil.SIZEOF_FLOAT,
                normalBuffer, GL.GL_STATIC_DRAW_ARB);
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER_ARB, VBOIDBuffer.get(2));
        gl.glBufferDataARB(GL.GL_ELEMENT_ARRAY_BUFFER_ARB, (getPolygonCount()) * 3 * BufferUtil.SIZEOF_INT,
                triangleBuffer, GL.GL_STATIC_DRAW_ARB);
        // Colors are uploaded only if setScalarBuffer ran before this call. A scalar buffer set
        // later marks the mesh for upload again, so the next draw runs initVBO again.
        if (useColor)
        {             
            colorBuffer.rewind();
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER_ARB, VBOIDBuffer.get(3));
            gl.glBufferDataARB(GL.GL_ARRAY_BUFFER_ARB, (getVertexCount()) * 3 * BufferUtil.SIZEOF_FLOAT,
                colorBuffer, GL.GL_STATIC_DRAW_ARB);
        }
        System.gc();
        m_IsInitialized = true;
    }

    @Override
    public void drawGL(GLAutoDrawable drawable)
    {
        GL gl = drawable.getGL();

        if (useColor)
        {
            // With GL_COLOR_MATERIAL enabled, per-vertex colors drive the material. These settings
            // keep ambient and specular contributions low so the colors dominate.
            float mat_ambient[] = { 0.0f, 0.0f, 0.0f, 0.15f};
            float mat_specular[] = { 0.0f, 0.0f, 0.0f, 0.4f};
            float mat_shininess[] = { 2.0f };
            
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, mat_ambient, 0);
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, mat_specular, 0);
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, mat_shininess, 0);
        }

        if (m_UseCallList)
        {
            // The display lists compiled by setupGLList hold the vertices, normals and colors.
            if (useColor)
            {
                gl.glEnable(GL.GL_COLOR_MATERIAL);
            }
            gl.glCallList(drawEdges ? m_DisplayListIdEdges : m_DisplayListIdSurface);
            if (useColor)
            {
                gl.glDisable(GL.GL_COLOR_MATERIAL);
            }
            return;
        }

        if (OpenGLHelper.isVBOSupported())
        {
            // The VBOs are uploaded lazily on the first draw, and again after appendMesh or
            // setScalarBuffer, on the drawing thread that owns the GL context.
            if (isInit() == false)
            {
                initVBO(drawable);
            }
            // We draw with VBO
            gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
            gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
            if (useColor)
            {
                gl.glEnable(GL.GL_COLOR_MATERIAL);
                gl.glEnableClientState(GL.GL_COLOR_ARRAY);
            }
            
            // Each pointer call captures whatever array buffer is bound at that moment. The vertex
            // pointer must follow the bind of buffer 0 and the normal pointer the bind of buffer
            // 1. Offset 0L is then a byte offset into that buffer.
            gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, VBOIDBuffer.get(0));
            // With the index buffer bound, the last argument of glDrawElements is an offset into
            // it rather than a client pointer.
            gl.glBindBufferARB(GL.GL_ELEMENT_ARRAY_BUFFER_ARB, VBOIDBuffer.get(2));
            gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0L);
            gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, VBOIDBuffer.get(1));
            gl.glNormalPointer(GL.GL_FLOAT, 0, 0L);
            if (useColor)
            {
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER_ARB, VBOIDBuffer.get(3));
                gl.glColorPointer(3, GL.GL_FLOAT, 0, 0L);
            }
            
            if (!drawEdges)
            {
                gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
            } else
            {
                gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
            }
            // Three indices are drawn per polygon.
            gl.glDrawElements(GL.GL_TRIANGLES, (getPolygonCount()) * 3,
                    GL.GL_UNSIGNED_INT, 0L);
            gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
            if (useColor)
            {
                gl.glDisableClientState(GL.GL_COLOR_ARRAY);
                gl.glDisable(GL.GL_COLOR_MATERIAL);
                
            }
            // Unbinding is required so that later client-array drawing, including the non-VBO
            // path, is not read as offsets into these buffers.
            gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, 0);
            gl.glBindBufferARB(GL.GL_ELEMENT_ARRAY_BUFFER_ARB, 0);
        } else
        {
            gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
            if (useColor)
            {
                gl.glEnableClientState(GL.GL_COLOR_ARRAY);
            }
            
            // Client-side arrays are also read from their current position, so they must be
            // rewound before each draw.
            vertexBuffer.rewind();
            normalBuffer.rewind();
            triangleBuffer.rewind();
            gl.glVertexPointer(3, GL.GL_FLOAT, 0, vertexBuffer);
            gl.glNormalPointer(GL.GL_FLOAT, 0, normalBuffer);
            if (useColor)
            {
                colorBuffer.rewind();
                gl.glEnable(GL.GL_COLOR_MATERIAL);
                gl.glColorPointer(3, GL.GL_FLOAT, 0, colorBuffer);
            }
            
            if (!drawEdges)
            {
                gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
            } else
            {
                gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
            }
            gl.glDrawElements(GL.GL_TRIANGLES, (getPolygonCount()) * 3,
                    GL.GL_UNSIGNED_INT, triangleBuffer);
            gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
            if (useColor)
            {
                gl.glDisable(GL.GL_COLOR_MATERIAL);                
                gl.glDisableClientState(GL.GL_COLOR_ARRAY);
            }
        }

    }

    public boolean setupGLList(GLAutoDrawable glAutoDrawable)
    {
        GL gl = glAutoDrawable.getGL();
        // glGenLists(2) reserves two consecutive ids, so the edge list is always the surface id
        // plus one. Both lists must be compiled in the GL context that later calls drawGL.
        m_DisplayListIdSurface = gl.glGenLists(2);
        m_DisplayListIdEdges = m_DisplayListIdSurface + 1;

        gl.glNewList(m_DisplayListIdSurface, GL.GL_COMPILE);
        // Under GL_COMPILE, drawSurface is recorded, not executed. Vertex edits made after this
        // point do not show while the call lists are in use.
        this.drawSurface(glAutoDrawable, false);
        gl.glEndList();

        gl.glNewList(m_DisplayListIdEdges, GL.GL_COMPILE);
        this.drawSurface(glAutoDrawable, true);
        gl.glEndList();

        // Only after both lists exist may m_UseCallList be true. Setting it through
        // setUseCallList(true) without this call makes drawGL call list ids that were never
        // compiled.
        m_UseCallList = true;

        return m_UseCallList;// True if successful, false otherwise
    }

    /**
     * Draws every triangle in immediate mode, as filled triangles or as edge loops, with the
     * normal (and the color, when scalars are set) of each corner.
     */
    private void drawSurface(GLAutoDrawable drawable, boolean drawAsEdges)
    {
        GL gl = drawable.getGL();
        int polynum = getPolygonCount();
        for (int i = 0; i < polynum; i++)
        {
            int[] triangle = getPolygon(i);
            // Draw a triangle
            if (drawAsEdges == false)
            {
                gl.glBegin(GL.GL_TRIANGLES);
            } else
            {
                gl.glBegin(GL.GL_LINE_LOOP);
            }
            for (int k = 0; k < 3; k++)
            {
                int index = triangle[k] * 3;
                if (useColor)
                {
                    gl.glColor3f(colorBuffer.get(index), colorBuffer.get(index + 1), colorBuffer.get(index + 2));
                }
                gl.glNormal3f(normalBuffer.get(index), normalBuffer.get(index + 1), normalBuffer.get(index + 2));
                gl.glVertex3f(vertexBuffer.get(index), vertexBuffer.get(index + 1), vertexBuffer.get(index + 2));
            }
            gl.glEnd();
        }
    }

    public void setUseCallList(boolean value)
    {
        m_UseCallList = value;
    }

    /**
     * @return the m_UseCallList
     */
    public boolean useGLList()
    {
        return m_UseCallList;
    }

    public int getFileType()
    {
        return m_FileType;
    }

    public void setFileType(int type)
    {
        m_FileType = type;
    }

    /** 	Compute the bounding box based on the vertex data
     * 	Bounding box will be used for rendering and culling
     * 	and must be recalculated every time the polygon data 
     * 	supposedly changes. 
     */
    @Override
    public void computeBoundingBox()
    {
        int vertexcount = getVertexCount();
        // With fewer than 3 vertices, the previous bounding box is kept unchanged.
        if (vertexcount < 3)
        {
            return;
        }

        // Initialize the max and min points
        Point3f maxpoint = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        // Starting from the opposite extremes means the first vertex always replaces both corners.
        Point3f minpoint = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
        Point3f tempvert = null;

        for (int i = 0; i < vertexcount; i++)
        {
            tempvert = new Point3f(getVertex(i));

            // Find the min point
            if (minpoint.x > tempvert.x)
            {
                minpoint.x = tempvert.x;
            }
            if (minpoint.y > tempvert.y)
            {
                minpoint.y = tempvert.y;
            }
            if (minpoint.z > tempvert.z)
            {
                minpoint.z = tempvert.z;
            }

            // Find the max point
            if (maxpoint.x < tempvert.x)
            {
                maxpoint.x = tempvert.x;
            }
            if (maxpoint.y < tempvert.y)
            {
                maxpoint.y = tempvert.y;
            }
            if (maxpoint.z < tempvert.z)
            {
                maxpoint.z = tempvert.z;
            }

            tempvert = null;
        }

        // Final check, assign the box and exit
        m_BoundingBox.set(minpoint, maxpoint);
        minpoint = null;
        maxpoint = null;
    }

    /**
     * 	Recompute all normals for this triangulated mesh
     * 	to avoid lighting artifacts.
     * 	Normals for a vertex correspond to an average of
     * 	the normals of all triangles it belongs to
     */
    public void computeNormals()
    {
        int vertexcount = getVertexCount();
        int polygoncount = getPolygonCount();

        Vector normals = new Vector(vertexcount);
        Point3f n1 = new Point3f();
        Point3f n2 = new Point3f();
        Point3f n3 = new Point3f();
        Vector3f edge1 = new Vector3f();
        Vector3f edge2 = new Vector3f();
        Vector3f normal = new Vector3f();
        System.out.println("Computing Per-Vertex Normals ... ");

        // Initialize all normals to 0
        for (int i = 0; i < vertexcount; i++)
        {
            normals.add(new Vector3f(0, 0, 0));
        }
        int[] triangle = null;
        // Compute per-face normals
        for (int i = 0; i < polygoncount; i++)
        {
            triangle = getPolygon(i);
            // Every index in the triangle must be below the vertex count, because getVertex
            // returns null otherwise.
            n1.set(getVertex(triangle[0]));
            n2.set(getVertex(triangle[1]));
            n3.set(getVertex(triangle[2]));
            edge1.sub(n2, n1);
            edge2.sub(n3, n1);
            // The cross product is left unnormalized, so larger triangles contribute
            // proportionally more to each vertex normal.
            normal.cross(edge1, edge2);

            // Accumulate the face normal on each of its vertices
            (((Vector3f) normals.elementAt(triangle[0]))).add(normal);
            (((Vector3f) normals.elementAt(triangle[1]))).add(normal);
            (((Vector3f) normals.elementAt(triangle[2]))).add(normal);
            triangle = null;
        }

        // A vertex that belongs to no triangle keeps a zero sum, which cannot be scaled to unit
        // length.
        for (int i = 0; i < vertexcount; i++)
        {

            Vector3f normalV = ((Vector3f) normals.get(i));
            normalV.normalize();
            // Normals are written with relative puts starting at the normal buffer's current
            // position. The buffer must be at position 0 and have room for every vertex.
            normalBuffer.put(normalV.getX());
            normalBuffer.put(normalV.getY());
            normalBuffer.put(normalV.getZ());
            normalV = null;
        }

        n1 = n2 = n3 = null;
        edge1 = edge2 = null;
        normal = null;
        normals = null;
    }

    /** Returns the number of polygons
     */
    public int getPolygonCount()
    {
        return polygonCount;
    }

    /** Returns the number of vertices
     */
    public int getVertexCount()
    {
        // The vertex count comes from the allocated capacity, not from how many vertices were
        // added. For example, allocateVertexBuffer(100) gives 300 floats and reports 100 even
        // while empty.
        return vertexBuffer.capacity()/3;
    }

    // Vertex functions
    /** Allocate the vertices based on the provided memory size
     */
    public void allocateVertexBuffer(int countvertices)
    {
        vertexBuffer = BufferUtil.newFloatBuffer(countvertices * 3);
        normalBuffer = BufferUtil.newFloatBuffer(countvertices * 3);
    }

    /**
     * Add a new vertex to the vertex array.
     * Vertex array must be previously allocated.
     */
    public void addVertex(float[] newvertex)
    {
        // Insert the new vertex here, increment the counter but
        // ... check if we haven't exceeded the allocated vertices
        if (newvertex == null)
        {
            return;
        }
        // Arrays not of length 3 are ignored without error.
        if (newvertex.length != 3)
        {
            return;
        }
        // Buffer already created at this point
        if (vertexInsertCounter < getVertexCount())
        {
            vertexBuffer.put(newvertex[0]);
            vertexBuffer.put(newvertex[1]);
            vertexBuffer.put(newvertex[2]);
            vertexInsertCounter++;
        }
    }

    public void addVertex(float x, float y, float z)
    {
        if (vertexInsertCounter < getVertexCount())
        {
            vertexBuffer.put(x);
            vertexBuffer.put(y);
            vertexBuffer.put(z);
            vertexInsertCounter++;
        }
    }

    /** Get a vertex with specific id
     * @returns float[3]
     */
    public float[] getVertex(int vertexno)
    {
        if (vertexno < 0 || vertexno >= getVertexCount())
        {
            return null;
        }
        float[] vertex = new float[3];
        // Absolute gets read by index and do not disturb the insertion position.
        vertex[0] = vertexBuffer.get( vertexno*3 );
        vertex[1] = vertexBuffer.get( vertexno*3 + 1);
        vertex[2] = vertexBuffer.get( vertexno*3 + 2);
        return vertex;
    }

    // Polygon / Triangulation functions
    public void allocatePolygonBuffer(int polygonCount)
    {
        triangleBuffer = BufferUtil.newIntBuffer(polygonCount * 3);
        // The polygon count is fixed at allocation time. Drawing, normals and intersection use all
        // allocated triangles, including any left unfilled, whose indices are 0.
        this.polygonCount = polygonCount;
    }

    public void addPolygon(int[] polygonvertices)
    {
        // Insert the new polygon here, increment the counter again but
        // ... check if we haven't exceeded the allocated polygons
        if (polygonvertices == null)
        {
            return;
        }
        if (polygonvertices.length != 3)
        {
            return;
        }
        // Polygons beyond the allocated count are dropped silently.
        if (polygonInsertCounter < getPolygonCount())
        {
            triangleBuffer.put(polygonvertices[0]);
            triangleBuffer.put(polygonvertices[1]);
            triangleBuffer.put(polygonvertices[2]);
            polygonInsertCounter++;
        }
    }

    public void addPolygon(int a, int b, int c)
    {
        if (polygonInsertCounter < getPolygonCount())
        {
            triangleBuffer.put(a);
            triangleBuffer.put(b);
            triangleBuffer.put(c);
            polygonInsertCounter++;
        }
    }

    /** Returns the 3 indexes for the polygon with specified id
     */
    public int[] getPolygon(int tri)
    {
        // Out-of-range ids return null rather than throwing.
        if (tri < 0 || tri >= getPolygonCount())
        {
            return null;
        }
        int[] polygon = new int[3];
        polygon[0] = triangleBuffer.get(tri * 3);
        polygon[1] = triangleBuffer.get(tri * 3 + 1);
        polygon[2] = triangleBuffer.get(tri * 3 + 2);
        return polygon;
    }

    /**
     * Concatenate two meshes together by merging vertex data
     * @param vertices from input mesh
     * @param triangles from the input polygon
     * @param normals from input mesh
     */
    public void appendMesh(FloatBuffer vertices, IntBuffer triangles,
            FloatBuffer normals)
    {
        // Read the capacity before the buffers are replaced, because appended triangle indices
        // must be offset past the existing vertices.
        int vertexShift = vertexBuffer.capacity();

        System.out.println("V: " + (vertexBuffer.capacity() + vertices.capacity()) * 4 + " P: " + (triangleBuffer.capacity() + triangles.capacity()) * 4);

        FloatBuffer newvertex = BufferUtil.newFloatBuffer(vertexBuffer.capacity() + vertices.capacity());
        FloatBuffer newnormal = BufferUtil.newFloatBuffer(normalBuffer.capacity() + normals.capacity());
        IntBuffer newpolygon = BufferUtil.newIntBuffer(triangleBuffer.capacity() + triangles.capacity());
        // Copy the vertices

        for (int i = 0; i < vertexBuffer.capacity(); i++)
        {
            newvertex.put(vertexBuffer.get(i));
            newnormal.put(normalBuffer.get(i));
        }
        // The incoming normals buffer must hold at least as many floats as the incoming vertices,
        // because both are read with the same index.
        for (int i = 0; i < vertices.capacity(); i++)
        {
            newvertex.put(vertices.get(i));
            newnormal.put(normals.get(i));
        }
        // Copy all elements of the polygon buffer, adding the shift
        for (int i = 0; i < triangleBuffer.capacity(); i++)
        {
            newpolygon.put(triangleBuffer.get(i));
        }
        for (int i = 0; i < triangles.capacity(); i++)
        {
            // vertexShift counts floats, so dividing by 3 gives the old vertex count. For example,
            // 10 existing vertices give 30 floats, and incoming index 0 becomes 10.
            newpolygon.put(triangles.get(i) + vertexShift / 3);
        }
        // Deref existing data and make this new data available
        triangleBuffer.clear();
        vertexBuffer.clear();
        normalBuffer.clear();
        triangleBuffer = null;
        vertexBuffer = null;
        normalBuffer = null;
        triangleBuffer = newpolygon;
        vertexBuffer = newvertex;
        normalBuffer = newnormal;
        // Unlike allocatePolygonBuffer, the count here is derived from the merged index capacity.
        // For example, 200 + 50 triangles give 750 ints and 250 polygons.
        polygonCount = triangleBuffer.capacity() / 3;
        adjacencyList = null;
        // The uploaded VBOs hold the old, smaller mesh: the next draw uploads the merged one.
        m_IsInitialized = false;

        triangleBuffer.rewind();
        vertexBuffer.rewind();
        normalBuffer.rewind();
    }

    public void setScalarBuffer(ScalarFloatData data)
    {
        scalarBuffer = data;
        colorBuffer = BufferUtil.newFloatBuffer(getVertexCount()*3);
        // Compute the color buffer
        // Prepare LUT
        float min_value, max_value;
        // The scalar data must hold at least one value, and at least as many values as there are
        // vertices. Its full range sets the table limits.
        min_value = max_value = scalarBuffer.getDataPoint(0);
        for (int i = 1; i < scalarBuffer.capacity(); i++)
        {
            if (min_value > scalarBuffer.getDataPoint(i))
            {
                min_value = scalarBuffer.getDataPoint(i);
            }
            if (max_value < scalarBuffer.getDataPoint(i))
            {
                max_value = scalarBuffer.getDataPoint(i);
            }
        }
        LookUpTable LUT = new LookUpTable(min_value, max_value);
        // And now finally prepare the whole buffer
        for (int i = 0; i < getVertexCount(); i++)
        {
           
            Color color = LUT.getColor(scalarBuffer.getDataPoint(i));
            // Color components 0..255 are scaled to the 0..1 range expected for float colors.
            colorBuffer.put(color.getRed()/255f);
            colorBuffer.put(color.getGreen()/255f);
            colorBuffer.put(color.getBlue()/255f);
        }
        // From here on, drawing enables the color array, so the color buffer must exist for every
        // vertex; the next VBO draw uploads it.
        useColor = true;
        m_IsInitialized = false;
        System.out.println("Scalar Array Size: " + scalarBuffer.capacity() + " " + min_value + " " + max_value);
    }

    public void printPoints()
    {
        for (int i = 0; i < getVertexCount(); i++)
        {
            System.out.println("Vertex #" + i + " : " + vertexBuffer.get(3*i) + ", " + vertexBuffer.get(3*i+1) + ", " + vertexBuffer.get(3*i+2));
        }
    }

    /**
     * Compute the color buffer for the model.
     * Currently does nothing; colors are computed in setScalarBuffer().
     */
    public void computeColorBuffer()
    {
    }

    @Override
    public JPanel getModelPanel()
    {
        return null;
    }

    /** Returns the adjacency list associated with these vertices
     * The adjacency list is calculated when the user first requests the list
     * and is reused afterwards.
     * 
     * @return AdjacencyList object
     */
    public AdjacencyList getAdjacencyList()
    {
        // The list is built from the mesh as it is at that moment; appendMesh drops it.
        if (adjacencyList == null)
        {
            adjacencyList = new AdjacencyList(this);
        }
        return adjacencyList;
    }

    /** Returns a vector consisting of edges
     * Edges are represented using the Line class
     * and result from the intersection of the triangles with the plane
     * @param planepoint
     * @param slicenormal
     * @return 
     */
    public Vector<Line> intersectPlane(Vector3f planepoint, Vector3f slicenormal)
    {
        Vector<Line> resultVector = new Vector<Line>();
        int polygonID = 0;
        int i1,  i2,  i3;
        int polygonCount = getPolygonCount();
        Vector3f edge1 = new Vector3f(0f, 0f, 0f);
        Vector3f intersectionPoint1 = new Vector3f(0f, 0f, 0f);
        Vector3f intersectionPoint2 = new Vector3f(0f, 0f, 0f);
        int indexIntersections = 0;
        Line resultLine = null;
        float distanceFromPlane;
        // For each triangle, calculate the intersection vertices
        float planedot = planepoint.dot(slicenormal);
        for (polygonID = 0; polygonID < polygonCount; polygonID++)
        {
            i1 = triangleBuffer.get(polygonID * 3);
            i2 = triangleBuffer.get(polygonID * 3 + 1);
            i3 = triangleBuffer.get(polygonID * 3 + 2);
            Vector3f vertex1 = new Vector3f();
            Vector3f vertex2 = new Vector3f();
            Vector3f vertex3 = new Vector3f();
            vertex1.set(vertexBuffer.get(i1 * 3), vertexBuffer.get(i1 * 3 + 1), vertexBuffer.get(i1 * 3 + 2));
            vertex2.set(vertexBuffer.get(i2 * 3), vertexBuffer.get(i2 * 3 + 1), vertexBuffer.get(i2 * 3 + 2));
            vertex3.set(vertexBuffer.get(i3 * 3), vertexBuffer.get(i3 * 3 + 1), vertexBuffer.get(i3 * 3 + 2));
            indexIntersections = 0;
            resultLine = new Line();
            intersectionPoint1.set(0f, 0f, 0f);
            intersectionPoint2.set(0f, 0f, 0f);
            // Triangle-Plane intersection
            // Compute the intersections + check the indexes
            // Intersect with line v1-v2
            edge1.set(0f, 0f, 0f);
            edge1.sub(vertex2, vertex1);
            distanceFromPlane = computePlaneIntersection(slicenormal, vertex1, edge1, planedot);
            // The value is the fraction t along the edge, from vertex1 toward vertex2. Only t in
            // [0,1] lies on the segment itself.
            if (distanceFromPlane >= 0f && distanceFromPlane <= 1f)
            {
                // There's an intersection at the position we thought there was
                intersectionPoint1.set(vertex1);
                edge1.scale(distanceFromPlane);
                intersectionPoint1.add(edge1);
                indexIntersections++;
            }
            // Intersect with line v1-v3
            edge1.set(0f, 0f, 0f);
            edge1.sub(vertex3, vertex1);
            distanceFromPlane = computePlaneIntersection(slicenormal, vertex1, edge1, planedot);
            if (distanceFromPlane >= 0f && distanceFromPlane <= 1f)
            {
                edge1.scale(distanceFromPlane);
                // The first hit fills point1 and any later hit fills point2, so a line always gets
                // two distinct slots.
                if (indexIntersections == 0)
                {
                    intersectionPoint1.set(vertex1);
                    intersectionPoint1.add(edge1);
                } else
                {
                    intersectionPoint2.set(vertex1);
                    intersectionPoint2.add(edge1);
                }
                indexIntersections++;
            }
            // Intersect with line v2-v3
            if (indexIntersections != 2)
            {
                // Only if we don't have two intersections so far
                edge1.set(0f, 0f, 0f);
                edge1.sub(vertex3, vertex2);
                distanceFromPlane = computePlaneIntersection(slicenormal, vertex2, edge1, planedot);
                if (distanceFromPlane >= 0.f && distanceFromPlane <= 1.f)
                {
                    intersectionPoint2.set(vertex2);
                    edge1.scale(distanceFromPlane);
                    intersectionPoint2.add(edge1);
                    indexIntersections++;
                }
            }
            // If the plane passes exactly through vertex1, both edges from it report t=0, and the
            // resulting line has zero length.
            if (indexIntersections == 2)
            {
                // Only triangles with exactly 2 intersections produce a line
                resultLine.p1.set(intersectionPoint1.x, intersectionPoint1.y, intersectionPoint1.z);
                resultLine.p2.set(intersectionPoint2.x, intersectionPoint2.y, intersectionPoint2.z);
                resultVector.addElement(resultLine);
            }

            vertex1 = null;
            vertex2 = null;
            vertex3 = null;
        }
        return resultVector;
    }

    // Determines the intersection point of a vector with a plane
    private float computePlaneIntersection(Vector3f planenormal, Vector3f lineVertex, Vector3f lineEdge, float planedot)
    {
        // Compute denominator dot product
        float edgeDotPlaneNormal = 0f;
        float intersectionDistance = -1.f;
        edgeDotPlaneNormal = lineEdge.dot(planenormal);
        // An edge parallel to the plane gets -1, which falls outside [0,1] and counts as no
        // intersection.
        if (edgeDotPlaneNormal == 0f)
        {
            return -1.f;
        }
        // Solving n·(v + t·e) = planedot gives t = (planedot − n·v) / (n·e). For example, v at
        // z=0, e=(0,0,2) and the plane z=1 with n=(0,0,1) give t=0.5.
        intersectionDistance = (planedot - lineVertex.dot(planenormal)) / edgeDotPlaneNormal;
        return intersectionDistance;
    }

    public float computeDistance2(Point3f position)
    {
        float min_distance = Float.POSITIVE_INFINITY;
        // Compute using all triangles, for testing
        getAdjacencyList();
        Triangle all_triangles[] = adjacencyList.getAllPrimitives();
        int index = -1;
            // Every triangle is checked, so the result does not depend on which vertex is nearest.
            for (int t = 0; t < all_triangles.length; t++)
            {
                float distance = all_triangles[t].distance(position);
                if (distance<min_distance)
                {
                    min_distance = distance;
                    index = t;
                }
            }
        System.out.println("All Triangle Computation. Point is " + position.toString() + ". Distance is " + min_distance +".");
        return min_distance;
    }

    /** Compute the minimum distance from a cursor position to the surface
     * @param position
     * @return
     */
    public float computeDistance(Point3f position)
    {
        // First find a close vertex
        float min_distance = Float.POSITIVE_INFINITY;
        Vector3f diff = new Vector3f();
        Point3f cvertex = new Point3f();
        int vertexcount = getVertexCount();
        int index = -1;
        System.out.println("Point is :  " + position.x + "," + position.y + "," + position.z);
        // This builds the adjacency list if needed, because the field is read directly below.
        getAdjacencyList();
        for (int i = 0; i < vertexcount; i++)
        {
            // The nearest vertex is found by a linear scan over all vertices.
            cvertex.set( getVertex(i) );
            diff.sub(position, cvertex);
            float length = diff.length();
            if (min_distance > length)
            {
                min_distance = length;
                index = i;
            }
        }
        if (index == -1)
        {
            // NaN signals a mesh with no vertices.
            return Float.NaN;
        }
        // Now compute the distance from the cursor position to all relevant triangles
        Triangle[] all_triangles = adjacencyList.getPrimitives(index);
        if (all_triangles != null)
        {
            for (int t = 0; t < all_triangles.length; t++)
            {
                float distance = all_triangles[t].distance(position);
                
                if (min_distance > distance)
                {
                    min_distance = distance;
                }
            }
        }
        System.out.println("Distance is : " + min_distance);
        return min_distance;
    }

    @Override
    /** Shows/hides the edges in the object depending on the current state.
     */
    public void setDrawParam(DrawParam param)
    {
        // Only the "Edges" parameter is handled, and all others are ignored.
        if (param.getName().contentEquals("Edges"))
        {
            // parseBoolean yields true only for "true" in any letter case, and false for anything
            // else.
            drawEdges = Boolean.parseBoolean(param.getValue());
        }
    }
}
