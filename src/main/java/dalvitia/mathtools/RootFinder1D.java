package dalvitia.mathtools;

/** recherche d'une racine d'une fonction reelle f sur un intervalle [x0, x1] */
public abstract class RootFinder1D {

  /** precision required (Default 1E-10) */
  public double PRECISION = 1e-10;

  /** maximum number of steps for the algorithm (DEFAULT : 100) */
  public int MAXITERATION = 100;

  /** number of iterations made by the last find, -1 if it failed */
  public int NITER = 0;

  /** returns a root of f between x0 and x1 */
  public abstract double find(IyFx f, double x0, double x1);
}
