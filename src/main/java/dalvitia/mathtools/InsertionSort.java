/*
 * Sorts the first n doubles of tab in place, ascending, shifting larger earlier values right to
 * insert each tab[i].
 */
package dalvitia.mathtools;

/** tri par insertion */
public final class InsertionSort extends  Sort {
	
	public final void sort(final int n,final double[] tab) {
		int i,j;
		double tmp;
		if(n<=1) return;
		for(i=1;i<n;i++) {
			j=i-1;
			tmp=tab[i];
			while(j>=0 && tab[j]>tmp) {
				tab[j+1]=tab[j];
				j--;
			}
			tab[j+1]=tmp;
		}
	}
}
