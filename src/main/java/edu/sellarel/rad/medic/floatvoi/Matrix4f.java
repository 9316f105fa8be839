/*
 * Holds a 4x4 float matrix in sixteen fields named by row then column, and starts as identity. It
 * can be cleared, reset to identity, filled from a quaternion rotation, copied from another
 * matrix, set to a product, or copied out to an array in column-major order. For a product, `mul`
 * works out all sixteen entries before the private `set` writes any of them.
 */
package edu.sellarel.rad.medic.floatvoi;

public class Matrix4f {

	/**
	 * The first digit is the row and the second is the column: `mul` builds row 0 of a product
	 * from `M00..M03` of `left`.
	 */
	float M00;
	float M10;
	float M20;
	float M30;
	float M01;
	float M11;
	float M21;
	float M31;
	float M02;
	float M12;
	float M22;
	float M32;
	float M03;
	float M13;
	float M23;
	float M33;

	/**
	 * A new matrix multiplies or transforms as a no-op until it is changed.
	 */
	public Matrix4f() {
		setIdentity();
	}

	/**
	 * Writes each column in turn, so the index is column*4 + row; for example, `M12` (row 1,
	 * column 2) goes to index 9. The array needs at least 16 slots or indexing throws.
	 */
	public void get(float dataPtr[]) {
		dataPtr[0] = M00;
		dataPtr[1] = M10;
		dataPtr[2] = M20;
		dataPtr[3] = M30;
		dataPtr[4] = M01;
		dataPtr[5] = M11;
		dataPtr[6] = M21;
		dataPtr[7] = M31;
		dataPtr[8] = M02;
		dataPtr[9] = M12;
		dataPtr[10] = M22;
		dataPtr[11] = M32;
		dataPtr[12] = M03;
		dataPtr[13] = M13;
		dataPtr[14] = M23;
		dataPtr[15] = M33;
	}

	public void setZero() {
		M33 = M32 = M31 = M30 = M23 = M22 = M21 = M20 = M13 = M12 = M11 = M10 = M03 = M02 = M01 = M00 = 0.0F;
	}

	public void setIdentity() {
		// Clearing first leaves every off-diagonal entry at zero.
		setZero();
		M33 = M22 = M11 = M00 = 1.0F;
	}

	/**
	 * Fills the upper 3x3 block with the rotation and sets the last row and column to 0, 0, 0, 1.
	 * A zero quaternion gives a scale of 0, so every product is 0 and the result is identity.
	 */
	public void setRotation(Quat4f quat4f) {
		float normSquared = quat4f.x * quat4f.x + quat4f.y * quat4f.y + quat4f.z * quat4f.z
				+ quat4f.w * quat4f.w;
		// scale normalizes a non-unit quaternion
		float scale = normSquared > 0.0F ? 2.0F / normSquared : 0.0F;
		float xs = quat4f.x * scale;
		float ys = quat4f.y * scale;
		float zs = quat4f.z * scale;
		// For a unit quaternion the scale is 2. For q = (1,0,0,0), xx = 2, so `M11` = 1 - 2 = -1
		// and `M22` = -1, a half turn about x.
		float wx = quat4f.w * xs;
		float wy = quat4f.w * ys;
		float wz = quat4f.w * zs;
		float xx = quat4f.x * xs;
		float xy = quat4f.x * ys;
		float xz = quat4f.x * zs;
		float yy = quat4f.y * ys;
		float yz = quat4f.y * zs;
		float zz = quat4f.z * zs;
		M00 = 1.0F - (yy + zz);
		M01 = xy - wz;
		M02 = xz + wy;
		M03 = 0.0F;
		M10 = xy + wz;
		M11 = 1.0F - (xx + zz);
		M12 = yz - wx;
		M13 = 0.0F;
		M20 = xz - wy;
		M21 = yz + wx;
		M22 = 1.0F - (xx + yy);
		M23 = 0.0F;
		M30 = 0.0F;
		M31 = 0.0F;
		M32 = 0.0F;
		M33 = 1.0F;
	}

	
	public final void set(Matrix4f other)
	{
		M00 = other.M00;
		M01 = other.M01;
		M02 = other.M02;
		M03 = other.M03;
		M10 = other.M10;
		M11 = other.M11;
		M12 = other.M12;
		M13 = other.M13;
		M20 = other.M20;
		M21 = other.M21;
		M22 = other.M22;
		M23 = other.M23;
		M30 = other.M30;
		M31 = other.M31;
		M32 = other.M32;
		M33 = other.M33;
	}
	
	/**
	 * Entry (r,c) is the sum over k of `left.Mrk*right.Mkc`. Java evaluates every argument before
	 * `set` runs, so `left` or `right` may be this matrix itself.
	 */
	public final void mul(Matrix4f left, Matrix4f right)
	{
		set(left.M00 * right.M00 + left.M01 * right.M10 + left.M02 * right.M20 + left.M03 * right.M30, left.M00 * right.M01 + left.M01 * right.M11 + left.M02 * right.M21 + left.M03 * right.M31, left.M00 * right.M02 + left.M01 * right.M12 + left.M02 * right.M22 + left.M03 * right.M32, left.M00 * right.M03 + left.M01 * right.M13 + left.M02 * right.M23 + left.M03 * right.M33, left.M10 * right.M00 + left.M11 * right.M10 + left.M12 * right.M20 + left.M13 * right.M30, left.M10 * right.M01 + left.M11 * right.M11 + left.M12 * right.M21 + left.M13 * right.M31, left.M10 * right.M02 + left.M11 * right.M12 + left.M12 * right.M22 + left.M13 * right.M32, left.M10 * right.M03 + left.M11 * right.M13 + left.M12 * right.M23 + left.M13 * right.M33, left.M20 * right.M00 + left.M21 * right.M10 + left.M22 * right.M20 + left.M23 * right.M30, left.M20 * right.M01 + left.M21 * right.M11 + left.M22 * right.M21 + left.M23 * right.M31, left.M20 * right.M02 + left.M21 * right.M12 + left.M22 * right.M22 + left.M23 * right.M32, left.M20 * right.M03 + left.M21 * right.M13 + left.M22 * right.M23 + left.M23 * right.M33, left.M30 * right.M00 + left.M31 * right.M10 + left.M32 * right.M20 + left.M33 * right.M30, left.M30 * right.M01 + left.M31 * right.M11 + left.M32 * right.M21 + left.M33 * right.M31, left.M30 * right.M02 + left.M31 * right.M12 + left.M32 * right.M22 + left.M33 * right.M32, left.M30 * right.M03 + left.M31 * right.M13 + left.M32 * right.M23 + left.M33 * right.M33);
	}
	
	/**
	 * The arguments come in row-major order, unlike the column-major layout that `get` writes.
	 */
	private void set(float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, 
			float m22, float m23, float m30, float m31, float m32, float m33)
	{
		M00 = m00;
		M01 = m01;
		M02 = m02;
		M03 = m03;
		M10 = m10;
		M11 = m11;
		M12 = m12;
		M13 = m13;
		M20 = m20;
		M21 = m21;
		M22 = m22;
		M23 = m23;
		M30 = m30;
		M31 = m31;
		M32 = m32;
		M33 = m33;
	}
	
}
