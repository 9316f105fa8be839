package edu.sellarel.rad.medic.floatvoi;

/**
 * A quaternion x, y, z, w, as read by Matrix4f.setRotation.
 */
public class Quat4f extends javax.vecmath.Quat4f
{
}
