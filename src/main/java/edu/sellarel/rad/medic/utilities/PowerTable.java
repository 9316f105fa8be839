package edu.sellarel.rad.medic.utilities;

/**
 * Table of x^power for x sampled evenly on [min, max], read back by linear interpolation; values
 * outside the range are clamped to its ends.
 */
public class PowerTable {

	private final float min;
	private final float max;
	private final float power;
	private final float[] table;

	public PowerTable(float min, float max, int size, float power) {
		this.min = min;
		this.max = max;
		this.power = power;
		this.table = new float[size];
		for (int i = 0; i < size; i++)
			table[i] = (float) Math.pow(min + (max - min) * i / (size - 1), power);
	}

	/** x^power read from the table. */
	public final float lookup(float x) {
		float pos = (Math.min(Math.max(x, min), max) - min) / (max - min) * (table.length - 1);
		int i = Math.min((int) pos, table.length - 2);
		return table[i] + (pos - i) * (table[i + 1] - table[i]);
	}

	/** x^p: from the table when p is this table's power, computed directly otherwise. */
	public final float lookup(float x, float p) {
		return p == power ? lookup(x) : (float) Math.pow(x, p);
	}
}
