package dalvitia.mathtools;

/**
 * The bisection algorithm for real function f which operates on one
 * dimensional data set
 **/
public class Bisection extends RootFinder1D {

  public double find(IyFx f, double x0, double x1) {
    double xmid, fmid;
    double dx = 0;
    double ff = f.val(x0);
    double root = 0;
    fmid = f.val(x1);
    // If sign does not change, then NITER=-1 and returns 0.
    if (ff * fmid >= 0) {
      NITER = -1;
      return 0;
    }
    // orient the search so that f(root) < 0
    if (ff < 0) {
      dx = x1 - x0;
      root = x0;
    } else {
      dx = x0 - x1;
      root = x1;
    }

    for (NITER = 1; NITER <= MAXITERATION; NITER++) {
      dx *= 0.5;
      xmid = root + dx;
      fmid = f.val(xmid);
      if (fmid <= 0) {
        root = xmid;
      }
      // testing precision
      if (Math.abs(dx) < PRECISION || fmid == 0.0) {
        return root;
      }
    }
    // maximum number of iterations reached
    NITER = -1;
    return root;
  }
} // class
