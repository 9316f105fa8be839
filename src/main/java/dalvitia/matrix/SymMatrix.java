package dalvitia.matrix;

/**
 * Matrice symetrique dont seul le triangle inferieur est range, ligne par ligne, dans un tableau
 * 1D : l'element (r,c), c <= r, est en r*(r+1)/2 + c. Les solveurs ecrivent leurs facteurs dans
 * getInternalArray().
 */
public class SymMatrix {

  private double[] data;
  private int dim;

  /** matrice nulle d'ordre n */
  public SymMatrix(int n) {
    dim = n;
    data = new double[n * (n + 1) / 2];
  }

  public int getDim() { return dim; }

  /** ecrit (i,j) et donc aussi (j,i) */
  public void set(int i, int j, double x) {
    data[i >= j ? i * (i + 1) / 2 + j : j * (j + 1) / 2 + i] = x;
  }

  /** @return une reference au tableau interne */
  public double[] getInternalArray() { return data; }

  /** toute la matrice, une ligne par ligne de texte */
  public String toString() {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < dim; i++) {
      for (int j = 0; j < dim; j++)
        s.append(data[i >= j ? i * (i + 1) / 2 + j : j * (j + 1) / 2 + i] + "\t");
      s.append("\n");
    }
    return s.toString();
  }
}
