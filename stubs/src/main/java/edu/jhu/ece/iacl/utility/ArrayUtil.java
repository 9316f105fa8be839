// Stand-in for the array utilities of the pipeline host's older root (edu.jhu.ece.iacl.utility): only the members the project calls.
package edu.jhu.ece.iacl.utility;

import java.util.Arrays;
import java.util.List;

public class ArrayUtil {

	/** Prints the array as "[a, b, c]", or "null". */
	public static String printArray(String[] a) {
		return Arrays.toString(a);
	}

	public static String printArray(float[] a) {
		return Arrays.toString(a);
	}

	/** One row per line; "null" for a null array. */
	public static String printArray(float[][] a) {
		if (a == null) return "null";
		StringBuilder s = new StringBuilder();
		for (float[] row : a) s.append(Arrays.toString(row)).append('\n');
		return s.toString();
	}

	public static String printArray(int[][] a) {
		if (a == null) return "null";
		StringBuilder s = new StringBuilder();
		for (int[] row : a) s.append(Arrays.toString(row)).append('\n');
		return s.toString();
	}

	/** A negated copy; the argument is left unchanged. */
	public static float[] negate(float[] a) {
		if (a == null) return null;
		float[] r = new float[a.length];
		for (int i = 0; i < a.length; i++) r[i] = -a[i];
		return r;
	}

	public static float[] arrayFromFloatList(List<Float> list) {
		if (list == null) return null;
		float[] r = new float[list.size()];
		for (int i = 0; i < r.length; i++) r[i] = list.get(i);
		return r;
	}

	public static int[] arrayFromIntegerList(List<Integer> list) {
		if (list == null) return null;
		int[] r = new int[list.size()];
		for (int i = 0; i < r.length; i++) r[i] = list.get(i);
		return r;
	}

	/** The rows themselves, not copies. */
	public static float[][] arrayFromfloatarrayList(List<float[]> list) {
		return list == null ? null : list.toArray(new float[0][]);
	}

	public static int[][] arrayFromintarrayList(List<int[]> list) {
		return list == null ? null : list.toArray(new int[0][]);
	}

	public static void fill(int[][] a, int value) {
		for (int[] row : a) Arrays.fill(row, value);
	}
}
