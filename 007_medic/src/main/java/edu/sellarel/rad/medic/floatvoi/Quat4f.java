package edu.sellarel.rad.medic.floatvoi;

/**
 * A quaternion x, y, z, w, as read by Matrix4f.setRotation.
 */
public class Quat4f extends javax.vecmath.Quat4f
{
	public Quat4f()
	{
		super();
	}

	public Quat4f(float x, float y, float z, float w)
	{
		super(x, y, z, w);
	}
}
