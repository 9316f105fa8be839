// Stand-in for the pipeline host's ParamMatrix: a matrix parameter of fixed size.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import Jama.Matrix;

public class ParamMatrix extends ParamModel {
    private Matrix value;

    public ParamMatrix(int rows, int cols) { this("", rows, cols); }
    public ParamMatrix(String label, int rows, int cols) {
        super(label);
        value = new Matrix(rows, cols);
    }

    public Matrix getValue() { return value; }
    public void setValue(Matrix value) { this.value = value; }
    public void setValue(int row, int col, double v) { value.set(row, col, v); }
    public int getRows() { return value.getRowDimension(); }
    public int getCols() { return value.getColumnDimension(); }

    /** Rows separated by ";", entries by ",". */
    public String getValueText() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < getRows(); i++) {
            if (i > 0) b.append(';');
            for (int j = 0; j < getCols(); j++) b.append(j > 0 ? "," : "").append(value.get(i, j));
        }
        return b.toString();
    }

    /** Rows separated by ";", entries by ","; the size follows the text. */
    public void setValueFromString(String text) {
        String[] rows = text.split(";");
        double[][] a = new double[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] e = rows[i].split(",");
            a[i] = new double[e.length];
            for (int j = 0; j < e.length; j++) a[i][j] = Double.parseDouble(e[j].trim());
            if (e.length != a[0].length) throw new IllegalArgumentException(getLabel() + ": rows of unequal length");
        }
        value = new Matrix(a);
    }
}
