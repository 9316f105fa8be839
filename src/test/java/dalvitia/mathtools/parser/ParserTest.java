/*
 * Evaluates expressions through the parser: operator precedence, variables, constants and a user
 * function, degree and radian modes, and the rejection of malformed input and unknown variables.
 */
package dalvitia.mathtools.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParserTest {

  private static double eval(Parser p, String s) {
    p.parseString(s);
    return p.eval();
  }

  @Test
  public void variablesConstantsAndFunctions() {
    Parser p = new Parser();
    p.addVar("X");
    // The variable is added as X and set as x, so names match regardless of case, which exp(X)
    // below also relies on.
    p.setVar("x", 2);
    assertEquals(2 + 3 * 4 - 8 / 2.0, eval(p, "2+3*4-8/2"), 1e-12);
    // Power binds tighter than unary minus: -(2²) = -4.
    assertEquals(-4, eval(p, "-x^2"), 1e-12);
    // Division groups to the left: (8 / 4) / 2 = 1.
    assertEquals(1, eval(p, "8/4/2"), 1e-12);
    assertEquals(2 * (3 + 2) - 1, eval(p, "2*(3+x)-1"), 1e-12);
    assertEquals(Math.PI * Math.E, eval(p, "pi*e"), 1e-12);
    assertEquals(0, eval(p, "  \t"), 0); // blank, like "", reads as 0
    assertEquals(2, eval(p, "cos 0 + 1"), 1e-12);
    assertEquals(Math.sqrt(2) + Math.log(2) + Math.exp(2), eval(p, "sqrt(x)+log(x)+exp(X)"), 1e-12);
    p.setVar("x", 5);
    assertEquals(5, p.getVar("x"), 0);
    // Calling eval without parsing again reuses the last expression with the new x.
    assertEquals(Math.sqrt(5) + Math.log(5) + Math.exp(5), p.eval(), 1e-9);
    p.addCst("k", 10);
    assertEquals(50, eval(p, "k*x"), 1e-12);
    p.addFunc(new SUnaryFunction("Twice", "u", "2*u+1"));
    // twice(u) = 2u + 1: twice(0) = 1, halved gives 0.5, plus x gives 5.5, and twice of that is
    // 12.
    assertEquals(2 * (0.5 + 5) + 1, eval(p, "twice(twice(0)/2 + x)"), 1e-12);
  }

  @Test
  public void degreesAndRadians() {
    Parser p = new Parser();
    p.setDeg();
    assertEquals(0.5, eval(p, "cos(60)"), 1e-12);
    assertEquals(90, eval(p, "asin(1)"), 1e-12);
    assertEquals(180, eval(p, "deg(pi)"), 1e-12);
    p.setRad();
    assertEquals(Math.PI / 2, eval(p, "asin(1)"), 1e-12);
    assertEquals(1, eval(p, "tan(rad(45))"), 1e-12);
  }

  @Test
  public void malformedExpressionsThrow() {
    // Each string must make parseString throw ParseFunctionException.
    String[] bad = {"2+", "2 3", "2*-3", "foo(1)", "--2"};
    for (String s : bad) {
      try {
        new Parser(s).parseString();
        throw new AssertionError("accepted " + s);
      } catch (ParseFunctionException expected) {
      }
    }
    try {
      new Parser().setVar("y", 1);
      throw new AssertionError("unknown variable accepted");
    } catch (ParseFunctionException expected) {
    }
  }
}
