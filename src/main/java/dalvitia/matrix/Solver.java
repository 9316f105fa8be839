package dalvitia.matrix;

import dalvitia.mathtools.DVect;

/** resolution de A*x = b apres decomposition de A */
public interface Solver {
  void solve(Matrix A, DVect b, DVect x);
}
