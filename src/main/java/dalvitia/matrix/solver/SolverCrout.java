package dalvitia.matrix.solver;

import dalvitia.mathtools.DVect;
import dalvitia.matrix.SymDecomposition;
import dalvitia.matrix.SymMatrix;
import dalvitia.matrix.SymSolver;

/**
 * Classe realisant la decomposition et la resolution d'un systeme lineaire par
 * la methode de Crout avec une matrice symetrique. On decompose la matrice A en 
 * trois matrices A = (L.D).Lt ou L est triangulaire inferieure quand on parle de
 * la matrice L*D et elle devient triangulaire superieur quand on parle de Lt et
 * D est une matrice diagonale. 
 * La resolution du systeme A*x=b se scinde en deux etapes :<br>
 * (L*D)*Y = b (Y est un vecteur)<br>
 * Lt*X = Y (X est un autre vecteur) et dans ce cas X est la solution.
 *<br><br>
 * algo: (matrice triangulaire matl et dum (k))<br>
 * i=0, n<br>
 * k = i.(i+1)/2<br>
 * mat[i.(i+1)/2+i] = matl[i.(i+1)/2+i]<br>
 * j=0, i-1<br>
 * dum = j.(j+1)/2<br> 
 * mat[k+j] = matl[i.(i+1)/2+j]<br>
 * l=0, j-1 <br>
 * mat[k+j] -= mat[k++]*mat[dum++]<br>
 * l=0, i-1<br>
 * j = i.(i+1)/2+l<br>
 * dum = l.(l+1)/2+i<br>
 * mat[i.(i+1)/2+i] -= mat[j]*matl[dum]<br>
 * mat[j] = mat[j]/matl[l*(l+1)/2+l]<br>
 */
public class SolverCrout implements SymSolver, SymDecomposition {

  /** tableau correspondant a une matrice triangulaire des 2 matrices L.D */
  private double LD[];
  private int pivot[];
  private int n, signepermut;

  /**
	 * Effectuer la decomposition d'une matrice symetrique A en trois LDLt.
	 * @param A matrice
	 */
  public void decomp(SymMatrix A) {
    n = A.getDim();
    // The packing is the same lower triangle, (r,c) at r*(r+1)/2 + c. On return the diagonal holds
    // D and the strict lower part holds L, whose unit diagonal is not stored.
    LD = A.getInternalArray();
		
		for(int i=0; i < n; i++) {    
			int cpti= i*(i+1)/2, diagi = cpti + i; // rang diag = i*(i+1)2+i
			// Row i still holds the products L(i,k)*D(k) here, because the scaling to L happens
			// only in the next loop. The two loops must therefore stay separate.
			for(int j=0; j < i; j++) { // composition de la colonne j de Lt
				int dum = j*(j+1)/2, cptj = cpti + j;  // rang diagj = j*(j+1)2+j	
				for(int k=0, cptk=cpti; k < j; k++)
					LD[cptj] -= LD[cptk++] * LD[dum++];} 				

			for(int j=0; j < i; j++) { 
      	int cptj = cpti + j;
				// L(i,j) = (L*D)(i,j)/D(j). A zero D(j) gives infinite or NaN values without an
				// exception.
				double s = LD[cptj] / LD[j*(j+1)/2+j];
				// modif diag Ak
				LD[ diagi] -= s * LD[cptj]; 
				// tranche ligne j 
				LD[cptj] = s;
			}
		}
	}
     

  /**
	 * Resolution d'un systeme lineaire issu d'une decomposition Crout.
	 * @param A matrice correspondant au systeme Ax = b
	 * @param b second membre du systeme
	 * @param x vecteur a remplir avec la solution du systeme.
	 */
	public void solve(SymMatrix A, DVect b, DVect x) {
  	double[] B = b.toArray(), X = x.toArray();
  
  	// Forward pass with the unit diagonal of L, so no division is needed here.
  	for(int i=0; i < n; i++) {
			int cpti = i*(i+1)/2;
    	X[i] = B[i];
			for(int j=0; j < i; j++) X[i] -= LD[cpti++]*X[j];
    }

  	// Dividing by D completes (L*D)*Y = b.
  	for(int i=0; i < n; i++) X[i] /= LD[i*(i+1)/2+i];
  	// Back substitution with Lt runs by columns, since row j of the packed array holds
  	// L(j,0..j-1), which is column j of Lt.
  	for(int j=n-1; j >=0; j--) {
			int cpti = (j+1)*j/2;
			for(int i=0; i < j; i++) X[i] -= LD[cpti++]*X[j];
    }
  }
   
	public double determinant() {
  	double det = 1;
  	// With A = L*D*Lt, det A is the product of D. In main, D = 2, 0.5, 3 gives 3.
  	for(int i=0;i<n;i++) det *= LD[i*(i+1)/2+i];
  	return det;
	}

	static public void main(String[] arg) {
		SymMatrix A = new SymMatrix(3);
  	DVect b = new DVect(3);
  	DVect x = new DVect(3);
		A.set(0,0, 2);
		A.set(1, 0, 1);
  	A.set(1, 1, 1);
  	A.set(2, 2, 3);
  	b.set(0, 1);
  	b.set(1, -3/(double)2);
  	b.set(2, 3);
		System.out.println(A);
    SolverCrout crout = new SolverCrout();
		crout.decomp(A);
		crout.solve(null, b, x);
		System.out.println(A);
		System.out.println(x);
		System.out.println("det = " + crout.determinant());

	}
}
