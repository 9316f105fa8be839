/*
 * Unit tests for the math tools: captured output of three demo mains, vector and complex
 * arithmetic with their norms, statistics, partial-array sorting, an expression-defined function
 * with integration, bisection and a text round trip, and fixed-point iteration.
 */
package dalvitia.mathtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import dalvitia.tools.StreamReader;

public class MathtoolsTest {

  @Test
  public void mainsPrintTheirResults() {
    // The original streams are kept so that the finally block restores them even when a main
    // throws.
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream p = new PrintStream(buf, true);
    System.setOut(p);
    System.setErr(p);
    try {
      DComplex.main(new String[0]);
      FixPoint.main(new String[0]);
      dalvitia.mathtools.parser.Parser.main(new String[0]);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    String s = buf.toString();
    // Only fragments are checked, and the Parser demo must print last, ending with cos(-3).
    assertTrue(s, s.contains("-3.0-i*1.0\nfalse\n3.1622776601683795\n-0.5+i*1.5\n"));
    assertTrue(s, s.contains("6.66666666"));
    assertTrue(s, s.endsWith(Math.cos(-3) + "\n"));
  }

  @Test
  public void dvectArithmeticAndNorms() {
    DVect v = new DVect(new double[] {3, -4});
    DVect w = v.copy();
    // Trace from v = (3, -4): times 2 gives (6, -8), plus v gives (9, -12), acc(-1, (1, 1)) brings
    // it to (8, -13), and minus (0, 1) leaves (8, -14).
    w.mul(2);
    w.add(v);
    w.acc(-1, new DVect(new double[] {1, 1}));
    w.sub(new DVect(new double[] {0, 1}));
    assertArrayEquals(new double[] {8, -14}, w.toArray(), 0);
    // For (3, -4): 2-norm 5, its square 25, 1-norm 3 + 4 = 7, max-norm 4.
    assertEquals(5, v.norm2(), 0);
    assertEquals(25, v.norm2Sq(), 0);
    assertEquals(7, v.norm1(), 0);
    assertEquals(4, v.normInf(), 0);
    assertEquals(5, v.normp(2), 1e-12);
    // p = 0 is expected to give -1 rather than a norm.
    assertEquals(-1, v.normp(0), 0);
    assertEquals(3, v.getMax(), 0);
    assertEquals(-4, v.getMin(), 0);
  }

  @Test
  public void dcomplexArithmetic() {
    DComplex z = new DComplex(1, 2);
    // (1 + 2i)(3 + 4i) = 3 + 4i + 6i + 8i² = -5 + 10i.
    z.mul(new DComplex(3, 4));
    assertEquals(new DComplex(-5, 10), z);
    z.div(new DComplex(3, 4));
    assertEquals(1, z.getRe(), 1e-12);
    assertEquals(2, z.getIm(), 1e-12);
    z.div(new DComplex(1, 2)); // |d| > |c| branch
    assertEquals(1, z.getRe(), 1e-12);
    assertEquals(0, z.getIm(), 1e-12);
    // 1 plus (2 + 4i) is 3 + 4i, and subtracting 8i gives 3 - 4i, whose modulus is 5.
    z.add(new DComplex(2, 4));
    z.sub(new DComplex(0, 8));
    assertEquals(5, z.norm(), 1e-12);
    assertEquals(25, z.normSq(), 1e-12);
    assertEquals("3.0-i*4.0", z.toString());
  }

  @Test(expected = IllegalArgumentException.class)
  public void dcomplexDivisionByZero() {
    // The no-argument DComplex serves as the zero divisor, and the division must throw.
    new DComplex(1, 1).div(new DComplex());
  }

  @Test
  public void statistics() {
    // Only the first 3 entries count: a's mean is (1 + 2 + 3) / 3 = 2, its population variance (1
    // + 0 + 1) / 3 = 2/3 and its sample variance 2 / 2 = 1.
    Stat a = new Stat(new double[] {1, 2, 3, 4}, 3);
    Stat b = new Stat(new double[] {2, 4, 7}, 3);
    assertEquals(2, a.average(), 1e-12);
    assertEquals(2. / 3, a.variance(), 1e-12);
    assertEquals(1, a.variance_ech(), 1e-12);
    assertEquals(Math.sqrt(2. / 3), a.ecartype(), 1e-12);
    assertEquals(1, a.ecartype_ech(), 1e-12);
    // With b's mean at 13/3, the deviation products are (-1)(-7/3) + 0 + (1)(8/3) = 5, and 5 over
    // 3 gives 5/3.
    assertEquals(5. / 3, a.covariance(b), 1e-12);
    assertEquals(5. / 3 / (a.ecartype() * b.ecartype()), a.correlation(b), 1e-12);
    assertEquals(1, a.correlation(new Stat(a)), 1e-12);
  }

  @Test
  public void sorting() {
    double[] t = {5, -1, 3, 3, 0, 9};
    // Only the first 5 entries are sorted, so the trailing 9 stays in place, and getMax and getMin
    // ignore it too.
    new InsertionSort().sort(5, t);
    assertArrayEquals(new double[] {-1, 0, 3, 3, 5, 9}, t, 0);
    assertEquals(5, Sort.getMax(5, t), 0);
    assertEquals(-1, Sort.getMin(5, t), 0);
  }

  @Test
  public void analyticalFunctionIntegrationRootAndRoundTrip() throws Exception {
    AnalyticalFunction f = new AnalyticalFunction();
    f.setFunc("x^2-2");
    assertEquals(2, f.val(2), 0);
    // The exact integral of x² - 2 over [0, 2] is 8/3 - 4, and 1000 steps land within 1e-4 of it.
    assertEquals(8. / 3 - 4, new TrapezoidalRule().integrate(f, 0, 2, 1000), 1e-4);
    // With trapezoids of width 0.5: 0.5·((-2 + 2)/2 - 1.75 - 1 + 0.25) = -1.25.
    assertEquals(-1.25, new TrapezoidalRule().integrate(f, 0, 2, 7), 1e-12); // last step: 4 intervals
    // With left points 0, 0.5, 1, 1.5 and width 0.5: 0.5·(0 + 0.25 + 1 + 2.25) - 0.5·4·2 = -2.25.
    assertEquals(0.0 - 4 + (0 + 0.25 + 1 + 2.25) * 0.5, new RectangleRule().integrate(f, 0, 2, 4), 1e-12);
    Bisection bis = new Bisection();
    // f goes from -2 to 2 on [0, 2], so the root √2 is bracketed.
    assertEquals(Math.sqrt(2), bis.find(f, 0, 2), 1e-9);
    assertTrue(bis.NITER > 0);
    // On [2, 3], f is 2 and 7 with no sign change, so find returns 0 and sets NITER to -1.
    assertEquals(0, bis.find(f, 2, 3), 0);
    assertEquals(-1, bis.NITER);

    StringWriter text = new StringWriter();
    f.write(new PrintWriter(text, true), null);
    AnalyticalFunction g = new AnalyticalFunction();
    g.read(new StreamReader(new StringReader(text.toString())), null);
    assertEquals("x^2-2", g.getFunc());
    // After reading back, 3² - 2 = 7.
    assertEquals(7, g.val(3), 0);
  }

  @Test(expected = dalvitia.tools.InvalidFormatException.class)
  public void analyticalFunctionRejectsUnquotedFunction() throws Exception {
    // The function text is not quoted, which read must reject.
    new AnalyticalFunction().read(new StreamReader(new StringReader("{ f(x)= x }")), null);
  }

  @Test
  public void fixPointOfContraction() {
    DVect sol = new DVect(2);
    // The map's fixed point solves x0 = cos x0 (about 0.739085) and x1 = 0.5·x1 + 1, so x1 = 2.
    boolean ok = FixPoint.solve(x -> new DVect(new double[] {Math.cos(x.get(0)), 0.5 * x.get(1) + 1}),
        2, new DVect(new double[] {1, 1}), sol);
    assertTrue(ok);
    assertEquals(0.7390851332151607, sol.get(0), 1e-6);
    assertEquals(2, sol.get(1), 1e-6);
    // x + 1 never equals x, so solve must report failure.
    assertFalse(FixPoint.solve(x -> new DVect(new double[] {x.get(0) + 1}), 1, new DVect(1), new DVect(1)));
  }
}
