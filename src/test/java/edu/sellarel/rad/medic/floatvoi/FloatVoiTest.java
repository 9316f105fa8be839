package edu.sellarel.rad.medic.floatvoi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatVoiTest
{
	private static float[] values(Matrix4f m)
	{
		float[] data = new float[16];
		m.get(data);
		return data;
	}

	@Test
	public void matrixIdentityRotationAndProduct()
	{
		Matrix4f identity = new Matrix4f();
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, values(identity), 0f);

		// A quarter turn about z, from a quaternion that is not of unit length
		Quat4f q = new Quat4f();
		q.set(0f, 0f, 2f, 2f);
		Matrix4f quarter = new Matrix4f();
		quarter.setRotation(q);
		// Column-major: column 0 is (0,1,0,0), column 1 is (-1,0,0,0)
		assertArrayEquals(new float[] { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, values(quarter), 1e-6f);

		Matrix4f product = new Matrix4f();
		product.mul(identity, quarter);
		assertArrayEquals(values(quarter), values(product), 0f);
		// The product may be stored into one of its factors: two quarter turns make a half turn.
		product.mul(product, quarter);
		assertArrayEquals(new float[] { -1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, values(product), 1e-6f);
	}

	@Test
	public void treeNodesShowTheirGroupNames()
	{
		VOIGroup group = new VOIGroup("Lesions", 3);
		VTreeNode groupNode = new VTreeNode(group, 1, group.GroupID);
		VTreeNode named = new VTreeNode("Cortex", 2, 7);
		groupNode.add(named);
		assertEquals("Lesions", groupNode.toString());
		assertEquals("Cortex", ((VTreeNode) groupNode.getChildAt(0)).toString());
		assertEquals(3, groupNode.ID);
		assertEquals(2, named.Type);
		assertEquals(7, named.ID);
	}
}
