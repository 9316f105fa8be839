package edu.sellarel.rad.medic.visualization.primitives;

import javax.vecmath.Point3f;

/**
 * The axis-aligned box around a drawable, given by its two opposite corners.
 */
public class DrawableBoundingBox
{
	private final Point3f m_Min = new Point3f();
	private final Point3f m_Max = new Point3f();

	public void set(final Point3f min, final Point3f max)
	{
		m_Min.set(min);
		m_Max.set(max);
	}

	@Override
	public String toString()
	{
		return m_Min + " - " + m_Max;
	}
}
