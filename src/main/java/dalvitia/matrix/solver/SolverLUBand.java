package dalvitia.matrix.solver;

import dalvitia.mathtools.DVect;
import dalvitia.matrix.BandDecomposition;
import dalvitia.matrix.BandMatrix;
import dalvitia.matrix.Matrix;
import dalvitia.matrix.Solver;

/**
 * @dalvitia.doc( 

 Classe realisant la decomposition et la resolution d'un systeme lineaire
 * de type carre avec une bande symetrique avec une methode de LU. 
 * On decompose la matrice carre A en produit A = L.M ou L est triangulaire 
 * inferieure avec sur la diagonale que des 1 et M est triangulaire superieur.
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
 * Aucune permutation des lignes n'est effectuee.<br>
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
)
 */
public class SolverLUBand implements Solver, BandDecomposition {

  private BandMatrix MatLU;
  private int[] pivot;
  private int signepermut;

  /**
	 * Effectuer la decomposition LU d'une matrice carre.
	 * @param A matrice carre
   */
  public void decomp(BandMatrix A) {
		int n = A.getSize();
    int lb = (A.getSizeOfBand()-1)/2;
		pivot = new int[n];
		signepermut = 1;
    // MatLU is A itself, so the factors overwrite the band storage of A. Later changes to A alter
    // what solve and determinant use.
    MatLU = A;
    double[] LU = MatLU.getInternalArray();  

		// No rows are ever swapped, so pivot stays the identity and signepermut stays 1. They keep
		// the same indexing as SolverLU.
		for(int i=0; i < n; i++) pivot[i] = i;

		// A zero diagonal entry at step k makes pivinv infinite, and the later values become
		// infinite or NaN without an exception.
		for(int k=0; k < n-1; k++) {
			double Amax = Math.abs(LU[A.getPosition(pivot[k],k)]);
			int  i, jmax = k;
      int min = Math.max(0, k-lb), max = Math.min(n-1, k+lb);
    	
      // fill in LU decomposition
    	double pivinv = 1 / LU[A.getPosition(pivot[k],k)];
			// Since pivot[k] is k, max is min(n-1, k+lb), which bounds both the rows and the
			// columns touched.
			max = Math.min(n-1, pivot[k]+lb);
			// Rows beyond k+lb have a zero in column k, and row k of U ends at column k+lb, so
			// elimination creates no entry outside the band. With lb 1, only row k+1 and column
			// k+1 change.
			for( i = k+1; i <= max; i++) {
				double c = LU[A.getPosition(pivot[i],k)] * pivinv;
				// The multiplier is stored in place of the eliminated entry.
				LU[A.getPosition(pivot[i],k)] = c; // On remplit la matrice
				// partie vide sur la ligne des valeurs de L
	  		for(int j = k+1; j <= max; j++) { 
	    		LU[A.getPosition(pivot[i],j)] = LU[A.getPosition(pivot[i], j)] 
      		- c*LU[A.getPosition(pivot[k], j)];
				}
	 		}
  	}
  }

	/**
	 * Determinant d'une matrice bande apres applications des methodes de 
	 * decompositions. J'ajoute le determinant D de la matrice U que si celle ci 
	 * est triangulaire. On pre-suppose que det (L) = 1. On se sert de la propriete
	 * det(A*B) = det (A)*det(B).
   */
	public double determinant() {
  	double det = signepermut;
    int band = MatLU.getSizeOfBand();
    int n = MatLU.getSize();   
    double[] LU = MatLU.getInternalArray();  

    // i*band + (band-1)/2 is the diagonal slot of row i, the same as getPosition(i,i): with band 3
    // these are 1, 4, 7 and so on. The diagonal of L is 1 and is not stored.
    for(int i=0; i < n; i++)  det *= LU[i*band + (band-1)/2];
  	return det;
	}

	/**
	 * Resolution d'un systeme lineaire issu d'une decomposition LU.
	 * @param A matrice correspondant au systeme Ax = b
	 * @param b second membre du systeme
	 * @param x vecteur a remplir avec la solution du systeme.
	 */
	public void solve(Matrix A, DVect b, DVect x) {
    // decomp must run first, because MatLU is null before it. A is never read.
    int n = MatLU.getSize();
		double[] LU = MatLU.getInternalArray();  
    int lb = (MatLU.getSizeOfBand()-1)/2;

  	if( n != b.size() ||  n != x.size() ) 
    	throw new IllegalArgumentException("matrix and vector dimension are not equals.");

    double[] B = b.toArray(), X = x.toArray(); 
    // resolution du systeme L.Y=b (les elements de b sont dans x) avec
  	// les conditions L(i,i) = 1
    for(int i=0; i < n; i++) {
			double c = 0;
      // Row i of L is nonzero only from column i-lb.
      int im = Math.max(0, i-lb);   
			for(int j=im;j<i;j++) 
        c += LU[MatLU.getPosition(pivot[i], j)]*X[j];
			X[i] = B[pivot[i]] - c;
    }

    // resolution du systeme M.x=Y  avec
    // conditions M(i,j)=0, pour tout j<i (partie triangulaire inf de U)
    for(int i=n-1; i >=0; i--) {
			double c = 0;   
      // Row i of U is nonzero only up to column i+lb.
      int im = Math.min(n-1, i+lb);   
			for(int j=i+1;j<=im;j++) 
        c += LU[MatLU.getPosition(pivot[i], j)]*X[j];
			X[i] = (X[i] - c) / LU[MatLU.getPosition(pivot[i], i)];
    }
  }

 	static public void main(String[] arg) {
    int size = 6;
		BandMatrix A = new BandMatrix(size, 3);
		for(int i=0; i < size; i++) { 
      A.set(i,i,  2);
			if (i > 0) A.set(i,i-1, -7);
			if (i < size-1) A.set(i,i+1, -1);
		}
    System.out.println(A);
  	DVect b = new DVect(6);
  	DVect x = new DVect(6);
  	b.set(0,1);
		b.set(1, 0);
		SolverLUBand lu = new SolverLUBand();
    // The first step gives L(1,0) = -7/2 = -3.5 and U(1,1) = 2 - (-3.5)(-1) = -1.5.
    lu.decomp(A);
    // This prints the factors, since decomp wrote them into A.
    System.out.println(A);
		System.out.println("det = " + lu.determinant());
		lu.solve(null, b, x);
		System.out.println(x);
  }

}
