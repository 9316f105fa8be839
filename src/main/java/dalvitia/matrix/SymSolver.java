package dalvitia.matrix;

import dalvitia.mathtools.DVect;

/** resolution de A*x = b, A symetrique, apres decomposition de A */
public interface SymSolver {
  void solve(SymMatrix A, DVect b, DVect x);
}
