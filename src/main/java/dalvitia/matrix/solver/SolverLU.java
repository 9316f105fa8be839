package dalvitia.matrix.solver;

import dalvitia.mathtools.DVect;
import dalvitia.matrix.Decomposition;
import dalvitia.matrix.Matrix;
import dalvitia.matrix.Solver;

/**
 * Classe realisant la decomposition et la resolution d'un systeme lineaire
 * de type carre avec une methode de LU. On decompose la matrice carre A en 
 * produit A = L.M ou L est triangulaire inferieure avec sur la diagonale que
 * des 1 et M est triangulaire superieur.
 *
 * La resolution Ax = b du systeme se scinde en deux operations 
 * M.x = Y est L.Y = b (Y est un vecteur temporaire et sert surtout a trouver
 * x). On decompose la  matrice A meme si elle n'est pas definie 
 * positive ou symetrique.<br>
 * 
 * <u>Remarque</u>On obtient les 2 matrices en une seule fois en decomposant
 * la matrice en LU. On utilise l'algorithme Methode d'elimination de Gauss.
 * <pre>
 *
 * L(i,j) = A(i.j)/A(j,j)  pour tout i > j.
 * U(i,j) = A(i,j) - (somme de k=0 a j-1) L(i,k).U(k,j)
 *                                          pour tout i <= j.
 *
 * </pre> 
 * Pour eviter les divisions nulles tous les a(j,j) = 0, on permute les lignes
 * de la matrice A. Pour ce motif , on utilise une permutation qui : se contente
 * d'amener le plus grand element (suivant la colonne i -> n) sur la diagonale 
 * de la colonne i.<br>
 * <u> L u recouvre A</u>
 * <pre>
 *
 * lplusu[i,j] = A(0,j) pour tout i=0 ou i = 1
 * lplusu[i,j] = U(i,j) pour tout i >= j et j=0 ou j=1
 * lplusu[i,j] = L(i,j) pour tout i > j et j=0 ou  j=1
 *
 * Exemple d'application avec une matrice 6x6:
 *
 *  U(0,0) U(0,1) U(0,2) U(0,3) U(0,4) U(0,5)
 *  L(1,0) U(1,1) U(1,2) U(1,3) U(1,4) U(1,5) 
 *  L(2,0) L(2,1) U(2,2) U(2,3) U(2,4) U(2,5)
 *  L(3,0) L(3,1) L(3,2) U(3,3) U(3,4) U(3,5)
 *  L(4,0) L(4,1) L(4,2) L(4,3) U(4,4) U(4,5)
 *  L(5,0) L(5,1) L(5,2) L(5,3) L(5,4) U(5,5)
 *
 *      
 * indice(i,j) = (i-2faux)*(i-2faux+1)/2+j 
 *                  ou (i-2faux)= i - 2 au minimum = 0
 *                     j        = j et j < i
 * avec i variant de 2 a n-1 l'indice = n*(n-1)/2 + j 
 * 
 *</pre>     
 * 
 * <u>Remarque</u> : Le principe de la methode lu peut etre applique a toute methode
 * statioinnaire et se generalise grâce à la forme vectorielle :
 * X(k+1) = (I - LA)X(k) + Lb = GX(k) + Lb 
 * G est appele matrice d'iteration de Jacobi refere en Gj (j condition
 * necessaire et suffisante de convergence : roo(Gj) < 1).<br>
 * Xi(k+1) = -(somme de j=0 a i-1) A(i,j)*x(j) - (somme de j=i+1 a n-1) 
 * A(i,j)*X(k,j) + b(i)/A(i,j) avec i=0 -> n-1 et k>0.
 * Soir X(k+1) = (D-E)-1 (F*X(k) +b) avec D diag(A) faisant apparaitre une
 * matrice triangulaire inferieure E et superieure F.
 * Gs = (D-E)-1F appele matrice d'iteration de Seidel.
 * Xi(k+1) = Xi(k) + w(Xgsi-Xi(k)) ou W est un coeff numerique (="relaxation").
 * avec 0 < w < 1 => sur-exploitation (sur relaxation)<br>
 * Gsor = Gs + w(Di -E)-1(b - AX(k)).
 */
public class SolverLU implements Solver, Decomposition{

  private double[][] LU;
  private int[] pivot;
  private int n, signepermut;

  /**
	 * Effectuer la decomposition LU d'une matrice carre.
	 * @param A matrice carre
	 * @exception IllegalArgumentException si la matrice n'est pas carre.
	 */
  public void decomp(Matrix A) {
		// Only the shape is checked; a singular matrix is not rejected here.
		if (A.getRowDim() != A.getColumnDim() ) 
			throw new IllegalArgumentException("LU decomposition implemented "
				+ "only for square matrix");
    n = A.getRowDim();
		// pivot maps logical row k to a physical row of the array, and rows are never moved.
		pivot = new int[n];
		// The sign flips at each swap so that determinant can carry the sign of the permutation.
		signepermut = 1;
    LU = A.getInternalArray();
		for(int i=0; i<n; i++) pivot[i] = i;

		// The last column needs no elimination, so k stops at n-2.
		for(int k=0; k < n-1; k++) {
    	// recherche du pivot 
			double Amax = Math.abs(LU[pivot[k]][k]);
			// This is partial pivoting: the largest absolute value in column k among the rows not
			// yet eliminated becomes the pivot, and on ties the earlier row is kept.
			int jmax = k;
			// Swapping pivot entries moves whole physical rows, so the multipliers already stored
			// in a row follow it and L stays consistent.
			for(int i=k+1; i<n; i++)
				if (Math.abs(LU[pivot[i]][k]) > Amax) {Amax = Math.abs(LU[pivot[i]][k]);jmax = i;}
			// echange d'indices (évite la réecriture des valeurs ...)
      if (jmax != k) {int tmp = pivot[k]; pivot[k] = pivot[jmax]; pivot[jmax] = tmp; signepermut = -signepermut;}
    	// fill in LU decomposition
    	double pivinv = 1 / LU[pivot[k]][k];
    	// If the whole column is zero, pivinv is infinite and the values below become infinite or
    	// NaN without an exception.
    	for(int i = k+1;i<n;i++) {
				double c = LU[pivot[i]][k] * pivinv;
				// The multiplier L(i,k) takes the place of the eliminated entry, so L and U share
				// one array.
				LU[pivot[i]][k] = c; // On remplit la matrice
				// partie vide sur la ligne des valeurs de L
	  		for(int j = k+1;j<n;j++) { 
	    		// Only columns right of k change.
	    		LU[pivot[i]][j] = LU[pivot[i]][j] - c*LU[pivot[k]][j];
				}
	 		}
  	}
  }


	public double determinant() {
  	double det = signepermut;
    // det A is the permutation sign times the diagonal of U in pivot order. In main, [[4,1],[1,4]]
    // needs no swap, U has 4 and 3.75, and det is 15.
    for(int i=0; i < n; i++) det *= LU[pivot[i]][i];
  	return det;
	}

	/**
	 * Resolution d'un systeme lineaire issu d'une decomposition LU.
	 * @param A matrice correspondant au systeme Ax = b
	 * @param b second membre du systeme
	 * @param x vecteur a remplir avec la solution du systeme.
	 */
	public void solve(Matrix A, DVect b, DVect x) {
  	// decomp must run first, since n, pivot and LU come from the last decomposition and A is never
  	// read.
  	if( n != b.size() ||  n != x.size() ) 
    	throw new IllegalArgumentException("matrix and vector dimension are not equals.");

    double[] B = b.toArray(), X = x.toArray(); 
    // resolution du systeme L.Y=b (les elements de b sont dans x) avec
  	// les conditions L(i,i) = 1
    for(int i=0; i < n; i++) {
			double c = 0;
			for(int j=0;j<i;j++) c += LU[pivot[i]][j]*X[j];
			// b is read in permuted order because L*U factors the row-permuted matrix. The unit
			// diagonal of L needs no division.
			X[i] = B[pivot[i]] - c;
    }

    // resolution du systeme M.x=Y  avec
    // conditions M(i,j)=0, pour tout j<i (partie triangulaire inf de U)
    for(int i=n-1; i >=0; i--) {
			double c = 0;   
			for(int j=i+1;j<n;j++) c += LU[pivot[i]][j]*X[j];
			// X[i] holds Y(i) from the forward pass and is overwritten in place.
			X[i] = (X[i] - c) / LU[pivot[i]][i]; 
    }
  }


 	static public void main(String[] arg) {
		double[][] tab = {{4,1},{1,4}};
		Matrix A = new Matrix(tab);
  	DVect b = new DVect(2);
  	DVect x = new DVect(2);
		System.out.println(A);
  	b.set(0,1);
		b.set(1, 0);
		SolverLU lu = new SolverLU();
		lu.decomp(A);
		System.out.println("det = " + lu.determinant());
		lu.solve(null, b, x);
		System.out.println(x);
		System.out.println(A);
	}	

}
