package dalvitia.matrix;

/**
 * Matrice pleine indexee en C ([0][0]), construite sur un tableau double[][] qu'elle ne copie
 * pas : les solveurs ecrivent leurs facteurs dans getInternalArray().
 */
public class Matrix {

  private double[][] data;
  private int rows, cols;

  /** @param tab tableau rectangulaire des elements, garde tel quel */
  public Matrix(double[][] tab) {
    data = tab;
    rows = tab.length;
    cols = rows == 0 ? 0 : tab[0].length;
  }

  public int getRowDim() { return rows; }
  public int getColumnDim() { return cols; }

  /** @return une reference au tableau interne */
  public double[][] getInternalArray() { return data; }

  public String toString() {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) s.append(data[i][j] + "\t");
      s.append("\n");
    }
    return s.toString();
  }
}
