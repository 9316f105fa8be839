/*
 * Iterates sol := f(sol) from x0 until the squared step is at most PRECISION times the squared
 * norm of the previous iterate, or MAXITERATION steps pass; static NITER keeps the step count,
 * shared by every call.
 */
package dalvitia.mathtools;

public final class FixPoint {
	/** Tolerance */
	public static double PRECISION = 1e-18;
	/** Maximum number of steps */
	public static int MAXITERATION = 100;
	/** Number of steps made */
	public static int NITER = 0;
	
	public static boolean solve(IFnn f, int n, DVect x0, DVect sol) {
		int sortie = 0;
		NITER=0;
		DVect x=new DVect(x0.size());
		sol.set(x0);
		while(NITER<MAXITERATION && sortie==0){
			x.set(sol);
			sol.set(f.val(sol));
			double norm2Sq = 0,distSq = 0;
			for(int j=0;j<x.size();j++){
				distSq += ( x.get(j)-sol.get(j) ) * ( x.get(j)-sol.get(j) ); 
				norm2Sq += x.get(j)*x.get(j);
			}
			// The test is relative, so when the previous iterate is the zero vector only an
			// exactly unchanged iterate ends the loop.
			if(distSq<=PRECISION*(norm2Sq)) sortie=1;
			NITER++;
		}
		if(sortie==0) return false;
		return true;
	}
		
	public final static void main(String[] arg){
		DVect x0=new DVect(1);
		DVect sol=new DVect(1);
		solve(new IFnn() {
			public DVect val(DVect x) {
				DVect y=new DVect(1);
				y.set(0, -.5*x.get(0)+1e19);
				return y;
			}
			
		},1,x0, sol );
		System.err.println(sol);
	}
}
