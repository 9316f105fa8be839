// Plain stand-in for the project's deformable-atlas registration package (not available here): it holds the
// atlas it is built with, already on the image grid, and applies the identity transform instead of registering.
package edu.sellarel.rad.medic.methods;

public class DemonToadDeformableAtlas {

	private final String[] names;
	private final byte[] labels;
	private final byte[][][] template;
	private final float[][][][] shapes;

	/**
	 * @param names    class names
	 * @param labels   label written for each class
	 * @param template label volume [x][y][z]
	 * @param shapes   class shapes (prior probabilities) indexed [class][x][y][z] on the image grid
	 */
	public DemonToadDeformableAtlas(String[] names, byte[] labels, byte[][][] template, float[][][][] shapes) {
		this.names = names;
		this.labels = labels;
		this.template = template;
		this.shapes = shapes;
	}

	public int getNumber() {
		return names.length;
	}

	public String[] getNames() {
		return names;
	}

	/** Index of the class with this name, or -1. */
	public int getNameID(String name) {
		for (int t = 0; t < names.length; t++)
			if (names[t].equals(name)) return t;
		return -1;
	}

	public byte[] getLabels() {
		return labels;
	}

	public byte[][][] getTemplate() {
		return template;
	}

	/** The transform is the identity here, so there is nothing to precompute. */
	public void precomputeTransformMatrix(float scale) {
	}

	/** A copy of the shapes, indexed [class][x][y][z], under the identity transform. */
	public float[][][][] generateTransformedShapes() {
		float[][][][] out = new float[shapes.length][][][];
		for (int t = 0; t < shapes.length; t++) {
			out[t] = new float[shapes[t].length][][];
			for (int x = 0; x < shapes[t].length; x++) {
				out[t][x] = new float[shapes[t][x].length][];
				for (int y = 0; y < shapes[t][x].length; y++) out[t][x][y] = shapes[t][x][y].clone();
			}
		}
		return out;
	}
}
