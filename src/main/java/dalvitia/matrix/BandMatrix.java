package dalvitia.matrix;

import dalvitia.mathtools.DVect;
import dalvitia.tools.Assert;
import dalvitia.tools.Debug;

/** 
 * Matrices bandes. Ces matrices sont indexees en C ([0][0]). Elles sont
 * formees sur un simple tableau 1D avec conservation des valeurs nulles. Cela
 * signifie qu'un facteur inversement proportionnel a la largeur de la bande est
 * economise en espace. On econome aussi l'expenditure de reorganisation en cas
 * de remplissage en cours de calcul.
 */
public final class BandMatrix implements Cloneable{
  
/** tableau des elements de la matrice */
  private double[] data;
/** nombre de lignes (et colonnes) de la matrice */
  private int size;
/** largeur de bande de la matrice */
  private int band;

/**
 * Constructeur.
 * @param n taille de la matrice
 * @param b largeur de la bande. Si cette valeur n'est pas impaire, on prend
 * le nombre impair superieur.
 */
  public BandMatrix(int n, int b) {
    // Both sizes must be positive. No upper bound is checked, so n*b must fit in an int.
    Assert.check((b > 0) && (n > 0));
    // An odd width gives as many sub-diagonals as super-diagonals. For example, b = 4 becomes 5,
    // which is two on each side of the diagonal.
    if (b%2 == 0) b++;
    band = b;
    size = n;
    // Row i occupies data[i*band .. i*band+band-1]. The slots of the first and last rows that fall
    // left of column 0 or right of column n-1 stay zero and unused.
    data = new double[n*b];
		Debug.print("band = " + b);
  }

	public int getSize() { return size; }
	public int getSizeOfBand() { return band; }

/** 
 * Acces a un element du tableau.
 * @param i index de la ligne de l'element
 * @param j index de la colonne de l'element
 * @return l'element (i, j)
 */
	public double get(int i, int j) {
    // The diagonal of row i sits at offset (band-1)/2 in its slot row. With band 3, (2,3) maps to
    // 2*3 + 1 + 3 - 2 = 8. This is valid only for |j-i| <= (band-1)/2; otherwise the index lands
    // in a neighbouring row or outside the array.
    return data[i*band + (band-1)/2 + j -i];
  }

/** 
 * ecriture d'un element du tableau. Attention, pas de verification de
 * Bornes.
 * @param i index de la ligne de l'element
 * @param j index de la colonne de l'element
 * @param x le nouvel element
 */
	public void set(int i, int j, double x) {
    data[i*band + (band-1)/2 + j -i] = x;
  }

/** 
 * ecriture de tous les elements du tableau (sans duplication).
 * @param m BandMatrix de dimension egale
 */
	public void set(BandMatrix m) {
    Assert.check((m.band == band) && (size == m.size));
    // Every slot is copied, including the unused corner slots.
    for(int i=0; i < size; i++) 
      for(int j=0; j < band; j++)
        data[i*band + j] = m.data[i*band + j];
  }

/** 
 * @param i index de la ligne de l'element
 * @param j index de la colonne de l'element
 * @return position dans le tableau interne d'un element de la matrice
 */
	public int getPosition(int i, int j) {
    return i*band + (band-1)/2 + j -i;
  }

	public BandMatrix copy() {
    // band is already odd here, so the constructor keeps it unchanged and both layouts match.
    BandMatrix result = new BandMatrix(size, band);
    for(int i=0; i < size; i++) 
      for(int j=0; j < band; j++)
        result.data[i*band + j] = data[i*band + j];
    return result;
  }

/**
 * Method to have A = A + B and returns a reference at itself. 
 * One make operations on the matrix internal tab for optimisation.
 */
  public BandMatrix add(BandMatrix A) {
		Assert.check(size == A.size && band == A.band);
		for(int i=0; i < size; i++) 
      for(int j=0; j < band; j++)
        data[i*band + j] += A.data[i*band + j];
		return this;
  }

/**
 * Method for add to the element (i,j) a quantitie x. 
 */
	public void add(int i, int j, double x) {
    // The check bounds only the flat index against the array length; keeping (i,j) inside the band
    // is left to the caller.
    Assert.check( i*band + (band-1)/2 + j -i < size*band);
    data[i*band + (band-1)/2 + j -i] +=  x;
  }
  
/**
 * Method to have y = A*x.
 */
	public DVect mul(DVect x) {
    Assert.check(size == x.size());
		DVect y = new DVect(size);
    int lb = (band-1)/2;
    for(int i=0; i < size; i++) {
      double s = 0;
      // Only columns inside the band, clipped to 0..size-1, are read, since everything else is
      // zero. With size 6 and band 3, row 0 reads columns 0 and 1.
      int min = Math.max(0, i-lb), max = Math.min(size-1, i+lb);
      for(int j=min; j <= max; j++)
        s += data[getPosition(i,j)] * x.get(j);
      y.set(i, s);
    }    
		return y;
  }

/** 
 * Acces au tableau interne de reels.
 * @return une reference au tableau
 */
	public double[] getInternalArray() { return data; }

/** 
 * Copie du tableau interne de reels.
 * @return  une copie du tableau
 */
	public double[] getArrayCopy() {
    double[] tab = new double[size*band];
    for(int i=0; i < size; i++) 
      for(int j=0; j < band; j++)
        tab[i*band + j] = data[i*band + j];
    return tab;
  }

/** 
 * Representation de l'objet
 */
	public String toString() {
    int lb = (band-1)/2;
		StringBuffer s = new StringBuffer(size*band);
		for(int i=0; i < size; i++) {
      int j;
      int min = Math.max(0, i-lb), max = Math.min(size-1, i+lb);
      // Columns outside the band are printed as 0 so that each line shows all size columns.
      for(j=0; j < min; j++) {
        double aff = 0;
        s.append(aff+"\t");
      }
			for(j=min; j <= max; j++) {
        double aff = get(i,j);
        s.append(aff+"\t");
      }
			for(j=max+1; j < size; j++) {
        double aff = 0;
        s.append(aff+"\t");
      }
			s.append("\n");
    }
		return s.toString();
	}

/** 
 * Allocation d'une copie de l'objet.
 */
	public Object clone() {
		try {
      // super.clone shares the data array, so it is replaced by a copy and the clone can change
      // independently.
      BandMatrix copy = (BandMatrix)super.clone();
      copy.size = size;
      copy.band = band;
			copy.data = getArrayCopy();
			return copy;
		} catch (CloneNotSupportedException e) {
			// This is unreachable because the class implements Cloneable.
			throw new InternalError();
    }
	}

/** 
 * Pour tester.
 */
	static public void main(String[] arg) {
    int size = 6;
		BandMatrix A = new BandMatrix(size, 3);
		for(int i=0; i < size; i++) { 
      A.set(i,i, 2);
			if (i > 0) A.set(i,i-1, -1);
			if (i < size-1) A.set(i,i+1, -1);
		}
		System.out.println(A);
  }
}
