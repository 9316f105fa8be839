/*
 * Tests the dense, band and symmetric linear solvers. It checks captured demo output, LU with a
 * pivot and on a 3 by 3 system, and band LU on a pentadiagonal system against dense LU. Cholesky
 * and Crout solve one symmetric positive system, and Cholesky must reject an indefinite matrix.
 */
package dalvitia.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import dalvitia.mathtools.DVect;
import dalvitia.matrix.solver.SolverCholesky;
import dalvitia.matrix.solver.SolverCrout;
import dalvitia.matrix.solver.SolverLU;
import dalvitia.matrix.solver.SolverLUBand;

public class SolversTest {

  private static final double EPS = 1e-12;

  /**
   * Sends both streams into one buffer while main runs and restores them in finally, even if main
   * throws.
   */
  private static String runMain(Runnable main) {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream p = new PrintStream(buf, true);
    System.setOut(p);
    System.setErr(p);
    try {
      main.run();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buf.toString();
  }

  @Test
  public void mainsPrintTheirResults() {
    String lu = runMain(() -> SolverLU.main(new String[0]));
    // Only fragments of each demo's printout are checked.
    assertTrue(lu, lu.contains("det = 15.0") && lu.contains("0.26666666666666666\n-0.06666666666666667"));
    String band = runMain(() -> SolverLUBand.main(new String[0]));
    assertTrue(band, band.contains("det = 337.0") && band.contains("-3.5\t-1.5\t-1.0"));
    String ch = runMain(() -> SolverCholesky.main(new String[0]));
    assertTrue(ch, ch.contains("det = 7.0") && ch.contains("-1.57142857142857"));
    String crout = runMain(() -> SolverCrout.main(new String[0]));
    assertTrue(crout, crout.contains("2.5\n-4.0\n1.0\ndet = 3.0"));
    String bm = runMain(() -> BandMatrix.main(new String[0]));
    assertTrue(bm, bm.contains("0.0\t0.0\t-1.0\t2.0\t-1.0\t0.0\t\n"));
  }

  @Test
  public void luPivotsOnZeroDiagonal() {
    // [[0,1],[1,0]] needs a row swap: det -1, x = (b1, b0)
    SolverLU lu = new SolverLU();
    lu.decomp(new Matrix(new double[][] {{0, 1}, {1, 0}}));
    assertEquals(-1, lu.determinant(), EPS);
    DVect x = new DVect(2);
    lu.solve(null, new DVect(new double[] {2, 3}), x);
    assertEquals(3, x.get(0), EPS);
    assertEquals(2, x.get(1), EPS);

    // Det = 1·(50 - 48) - 2·(40 - 42) + 3·(32 - 35) = -3; the right side holds the row sums, so x
    // is all ones.
    double[][] a = {{1, 2, 3}, {4, 5, 6}, {7, 8, 10}};
    lu.decomp(new Matrix(a));
    assertEquals(-3, lu.determinant(), 1e-9);
    lu.solve(null, new DVect(new double[] {6, 15, 25}), x = new DVect(3));
    for (int i = 0; i < 3; i++) assertEquals(1, x.get(i), 1e-9);
  }

  @Test
  public void bandLuSolvesPentadiagonal() {
    int n = 5;
    // Width 5 covers two bands below the diagonal, the diagonal itself and two above.
    BandMatrix a = new BandMatrix(n, 5);
    DVect ones = new DVect(n);
    // A diagonal of 6 and off-diagonal entries of -1 - j, which depend on the column, make the
    // matrix nonsymmetric.
    for (int i = 0; i < n; i++) {
      ones.set(i, 1);
      for (int j = Math.max(0, i - 2); j <= Math.min(n - 1, i + 2); j++)
        a.set(i, j, i == j ? 6 : -1 - j);
    }
    // b = A·(1, …, 1), so the exact solution is all ones.
    DVect b = a.mul(ones);
    // The copy is taken before decomp and feeds the dense matrix built below.
    BandMatrix copy = a.copy();
    SolverLUBand lu = new SolverLUBand();
    lu.decomp(a);
    DVect x = new DVect(n);
    lu.solve(null, b, x);
    for (int i = 0; i < n; i++) assertEquals(1, x.get(i), 1e-9);
    SolverLU dense = new SolverLU();
    double[][] full = new double[n][n];
    for (int i = 0; i < n; i++)
      for (int j = Math.max(0, i - 2); j <= Math.min(n - 1, i + 2); j++) full[i][j] = copy.get(i, j);
    dense.decomp(new Matrix(full));
    // The band and dense decompositions must agree on the determinant.
    assertEquals(dense.determinant(), lu.determinant(), 1e-9);
  }

  @Test
  public void choleskyAndCroutSolveSymmetricSystems() {
    // A = [[4,2,2],[2,5,3],[2,3,6]], A*(1,-1,2) = (6,3,11), det 64
    double[][] lower = {{4}, {2, 5}, {2, 3, 6}};
    DVect b = new DVect(new double[] {6, 3, 11});
    // Both solvers run the same system against the same expectations.
    SymDecomposition[] solvers = {new SolverCholesky(), new SolverCrout()};
    for (SymDecomposition s : solvers) {
      SymMatrix a = new SymMatrix(3);
      // Only entries with j ≤ i are set, taken from the lower triangle above.
      for (int i = 0; i < 3; i++)
        for (int j = 0; j <= i; j++) a.set(i, j, lower[i][j]);
      s.decomp(a);
      DVect x = new DVect(3);
      ((SymSolver) s).solve(a, b, x);
      assertEquals(64, s.determinant(), 1e-9);
      assertEquals(1, x.get(0), 1e-12);
      assertEquals(-1, x.get(1), 1e-12);
      assertEquals(2, x.get(2), 1e-12);
    }
  }

  @Test(expected = IllegalArgumentException.class)
  public void choleskyRejectsIndefiniteMatrix() {
    SymMatrix a = new SymMatrix(2);
    a.set(0, 0, 1);
    a.set(1, 0, 2);
    // [[1, 2], [2, 1]] has determinant -3, so it is not positive definite, and a Cholesky step
    // would need the root of 1 - 2² = -3.
    a.set(1, 1, 1);
    SolverCholesky ch = new SolverCholesky();
    ch.decomp(a);
    ch.solve(a, new DVect(2), new DVect(2));
  }
}
