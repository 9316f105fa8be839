package edu.sellarel.rad.medic.visualization.structures;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A triangle of three corners, with the exact distance from a point to it.
 */
public class Triangle
{
    private final Point3f a;
    private final Point3f b;
    private final Point3f c;

    public Triangle(float[] a, float[] b, float[] c)
    {
        this.a = new Point3f(a);
        this.b = new Point3f(b);
        this.c = new Point3f(c);
    }

    /**
     * Distance from p to the closest point of the triangle (inside, on an edge or a corner),
     * on either side of its plane.
     */
    public float distance(Point3f p)
    {
        return p.distance(closestPoint(p));
    }

    /** Closest point of the triangle to p, found from the Voronoi region of p. */
    private Point3f closestPoint(Point3f p)
    {
        Vector3f ab = new Vector3f();
        Vector3f ac = new Vector3f();
        Vector3f ap = new Vector3f();
        ab.sub(b, a);
        ac.sub(c, a);
        ap.sub(p, a);
        float d1 = ab.dot(ap);
        float d2 = ac.dot(ap);
        if (d1 <= 0f && d2 <= 0f)
        {
            return a;
        }
        Vector3f bp = new Vector3f();
        bp.sub(p, b);
        float d3 = ab.dot(bp);
        float d4 = ac.dot(bp);
        if (d3 >= 0f && d4 <= d3)
        {
            return b;
        }
        float vc = d1 * d4 - d3 * d2;
        if (vc <= 0f && d1 >= 0f && d3 <= 0f)
        {
            return along(a, ab, d1 / (d1 - d3));
        }
        Vector3f cp = new Vector3f();
        cp.sub(p, c);
        float d5 = ab.dot(cp);
        float d6 = ac.dot(cp);
        if (d6 >= 0f && d5 <= d6)
        {
            return c;
        }
        float vb = d5 * d2 - d1 * d6;
        if (vb <= 0f && d2 >= 0f && d6 <= 0f)
        {
            return along(a, ac, d2 / (d2 - d6));
        }
        float va = d3 * d6 - d5 * d4;
        if (va <= 0f && (d4 - d3) >= 0f && (d5 - d6) >= 0f)
        {
            Vector3f bc = new Vector3f();
            bc.sub(c, b);
            return along(b, bc, (d4 - d3) / ((d4 - d3) + (d5 - d6)));
        }
        // Inside the triangle: barycentric weights of b and c
        float denom = 1f / (va + vb + vc);
        Point3f q = along(a, ab, vb * denom);
        ac.scale(vc * denom);
        q.add(ac);
        return q;
    }

    private static Point3f along(Point3f start, Vector3f edge, float t)
    {
        Point3f q = new Point3f(edge);
        q.scale(t);
        q.add(start);
        return q;
    }
}
