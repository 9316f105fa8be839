package dalvitia.mathtools;

/**
 * trapezoidal rule to integrate a function on an closed interval. The
 * trapezoidal rule uses the trapz subroutine which depends on the number ni of
 * intervals. The algorithm is improved until :<br>
 * normal end (all steps done)<br>
 * OR if convergence is reached earlier. Function f is assumed continuous and as
 * regular as possible. The number of refinement steps is log2(ni+1), rounded.
 */

public final class TrapezoidalRule extends IntegrationRule {

  /** precision required (Default 1E-6) */
  public double PRECISION = 1e-6;

  /** maximum number of steps for the algorithm (DEFAULT : 20) */
  public int MAXITERATION = 20;

  /** stock the number of iteration needed */
  public int NITER = 0;

  public double integrate(IyFx f, double a, double b, int ni) {
    if (b - a <= 0) {
      throw new IllegalArgumentException("b-a must be a positive number !!");
    }
    if (ni <= 0) {
      throw new IllegalArgumentException("ni must be a positive integer !!");
    }
    double sum = 0;
    double olds = -1E30;

    // number of refinement steps : log2(ni+1), rounded
    ni = (int) Math.round((Math.log(ni + 1) / Math.log(2)));

    NITER = 0;

    if (ni > MAXITERATION) {
      throw new IllegalArgumentException("Too many intervals !!");
    }

    // Step 1 computes the plain trapezoid from f(a) and f(b). After step k >= 1, the estimate uses
    // 2^(k-1) intervals.
    for (NITER = 1; NITER <= ni; NITER++) {
      // calls the trapezoidal rule
      sum = trapz(sum, f, a, b, NITER);

      // Convergence is tested only from NITER = 6 on: relative change below PRECISION, or two
      // successive zeros.
      if (NITER > 5 && ((Math.abs(sum - olds) < PRECISION * Math.abs(olds))
          || (sum == 0 && olds == 0))) {
        return sum;
      }
      olds = sum;
    }

    return sum;
  }

  private double trapz(double s, IyFx f, double a, double b, int n) {
    // s is ignored only here. Every later step needs s from the step just before it.
    if (n == 1) {
      return (0.5 * (b - a) * (f.val(a) + f.val(b)));
    } else {
      int nit = 1;
      double sum = 0;
      double dx = b - a;
      for (int i = 1; i < n - 1; i++) {
        // nit = 2^(n-2), the number of intervals of the previous estimate.
        nit = nit << 1; // * 2
      }
      double x;
      dx = dx / nit;
      x = (a + 0.5 * dx);
      for (int i = 0; i < nit; i++) {
        sum += f.val(x);
        x += dx;
      }
      // Halving: the new estimate averages the old one with the midpoint sum over the old
      // intervals, where dx is the old width.
      s = 0.5 * (s + dx * sum);
      return s;
    }
  }

}
