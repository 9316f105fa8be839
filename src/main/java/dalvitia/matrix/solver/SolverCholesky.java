package dalvitia.matrix.solver;

import dalvitia.mathtools.DVect;
import dalvitia.matrix.SymDecomposition;
import dalvitia.matrix.SymMatrix;
import dalvitia.matrix.SymSolver;
import dalvitia.tools.Debug;

/**
 * Classe realisant la decomposition et la resolution d'un systeme lineaire 
 * avec une matrice symetrique definie positive. On decompose la matrice A en
 * produit L*Lt ou L est une matrice triangulaire inferieure. 
 * La resolution du systeme A*x=b se scinde en deux etapes :<br>
 * L*Y = b (Y est un vecteur)<br>
 * Lt*X = Y (X est un autre vecteur) et dans ce cas X est la solution.<br>
 * 
 * Methode implementee a partir du theoreme:
 * Soit A=L*Lt une symetrique definie positive, alors il existe une
 * matrice triangulaire inferieure L avec des elements l(ii) reels positifs telle
 * que A=L*Lt. L est unique et definie par:
 * <pre>
 *
 * l(1,1) = a(1,1) 
 * l(i,j) = a(i,j) - (somme de k=0 a j-1) l(i,k).l(j,k) 
 *                         pour i=j, ..., n
 * l(i,i) = sqrt [ a(i,i) - (somme de k=0 a i-1) l(i,k)² ]
 *
 * </pre>
 * <u>Remarque</u> : On verifie que les valeurs sous les racines carrees soient
 * positives.
 */
public class SolverCholesky implements SymSolver, SymDecomposition {

  /** tableau de la matrice symetrique */
  private double BtB[];
  /** ordre de la matrice */
  private int n;
	private boolean sdp = true;

  /**
	 * Effectuer la decomposition d'une matrice symetrique A en produit LLt.
	 * @param A matrice
	 */
  public void decomp(SymMatrix A) {
		sdp = true;
		n = A.getDim();
    // The symmetric matrix is packed by rows of its lower triangle, with (r,c), c <= r, at
    // r*(r+1)/2 + c. The factor L is written over this array.
    BtB = A.getInternalArray();
		Debug.print("n = " +n);
   	
		// Column i is done top down with j == i first, so L(i,i) exists before the entries below
		// it are divided by it.
		for(int i=0; i < n; i++)
    	for(int j=i; j < n; j++) {
				int cpti = i*(i+1)/2, cptj = j*(j+1)/2;
      	double s = BtB[cptj + i];
      	// This subtracts the sum of L(i,k)*L(j,k) for k < i. Afterwards cpti points at (i,i) and
      	// cptj at (j,i).
      	for(int k=0; k < i; k++) s -= BtB[cpti++] * BtB[cptj++];
        if (i == j) {
					// A non-positive value clears sdp. The loop still goes on and sqrt gives NaN,
					// so the failure only shows in solve.
					sdp = sdp & (s > 0);
					BtB[cpti] = Math.sqrt(s);
				} else BtB[cptj] = s/BtB[cpti];
    	}
		// trace des premiers coefficients (au plus 6)
		StringBuffer trace = new StringBuffer("BtB = ");
		for(int k=0; k < Math.min(6, BtB.length); k++) trace.append(BtB[k] + " ");
		Debug.print(trace.toString());
  }   
  
  /**
	 * Resolution d'un systeme lineaire apres decomposition.
	 * @param A matrice correspondant au systeme AX = b
	 * @param b second membre du systeme
	 * @param x vecteur a remplir avec la solution du systeme.
	 * @exception IllegalArgumentException si la matrice n'est pas symetrique 
	 * definie positive.
	 */
	public void solve(SymMatrix A, DVect b, DVect x) {
		// sdp reflects the last call to decomp; A is never read.
		if (!sdp) 
      throw new IllegalArgumentException("Matrix must be symmetric positive definite !!");

		double[] B = b.toArray(), X = x.toArray();
		int i;
  	for(i=0; i < n; i++) {
			int cpti = i*(i+1)/2;
    	double s = B[i];
    	// Forward pass L*Y = b along row i; cpti ends on L(i,i).
    	for(int k=0; k < i; k++) s -= BtB[cpti++]*X[k];
    	X[i] = s/BtB[cpti];
  	}
  	for(i=n-1; i >= 0; i--) {
			// dum keeps the index of L(i,i) while cpti walks down column i of L, which is row i of
			// Lt.
			int dum, cpti = dum = (i+1)*i/2 + i;
    	double s = X[i];
			// Going from (k-1,i) to (k,i) in the packed rows adds k: for i = 0 the indices are 1,
			// 3, 6.
			for(int k=i+1; k < n; k++) {
				cpti += k; // cpti = (k+1)*k/2 + i
				s -= BtB[cpti]*X[k];
			}
    	X[i] = s/BtB[dum];
  	}   
  }

	public double determinant() {
  	double det = 1;
  	// det(A) = det(L)^2, so the diagonal product is squared: a diagonal of 2 and 1 gives 4.
  	for(int i=0;i < n;i++) det *= BtB[i*(i+1)/2+i];
  	det *= det;
  	return det;
	}

	static public void main(String[] arg) {
		SymMatrix A = new SymMatrix(3);
    DVect b = new DVect(3);
    DVect x = new DVect(3);
    A.set(0,0, 4);
    A.set(1, 0, 0);
    A.set(1, 1, 1);
    A.set(2, 0, 1);
    A.set(2, 1, 1);
    A.set(2, 2, 3);
    b.set(0, 1);
    b.set(1, 0);
    b.set(2, 3);
		System.out.println(A);
    SolverCholesky ch = new SolverCholesky();
		ch.decomp(A);
		// null is enough since solve never reads A.
		ch.solve(null, b, x);
		System.out.println("det = " + ch.determinant());
			System.out.println(A); 
			System.out.println(x);
	}


}
