package edu.sellarel.rad.medic.visualization.primitives;

import javax.vecmath.Point3f;

/**
 * A line segment from p1 to p2.
 */
public class Line
{
	public Point3f p1 = new Point3f();
	public Point3f p2 = new Point3f();

	@Override
	public String toString()
	{
		return p1 + " - " + p2;
	}
}
