/*
 * Checks a parametric curve given as x(t) and y(t) expression strings. Its values at chosen t are
 * tested first. It is then written as text and read into a fresh instance, which must restore the
 * strings, bounds, precision and values, and the copy constructor must give the same values.
 */
package dalvitia.m2d.object2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import dalvitia.tools.StreamReader;

public class XyFtTest {

  @Test
  public void stringCurveValueAndRoundTrip() throws Exception {
    xyFt c = new xyFt();
    c.set("cos(t) * 2", "t^2 + 1");
    // The bounds are given with the high value first, yet the read-back expects tmin -1 and tmax
    // 3.
    c.setBounds(3, -1);
    c.setPrecision(50);
    // At t = 0: x = cos(0)·2 = 2 and y = 0² + 1 = 1.
    assertArrayEquals(new double[] {2, 1}, c.val(0), 1e-12);
    assertArrayEquals(new double[] {2 * Math.cos(2), 5}, c.val(2), 1e-12);

    StringWriter text = new StringWriter();
    c.write(new PrintWriter(text, true), null);
    xyFt d = new xyFt();
    // Reads back exactly the text written above, passing null as the second argument, as write
    // did.
    d.read(new StreamReader(new StringReader(text.toString())), null);
    assertEquals("cos(t) * 2", d.getStringX());
    assertEquals("t^2 + 1", d.getStringY());
    assertEquals(-1, d.getTmin(), 0);
    assertEquals(3, d.getTmax(), 0);
    assertEquals(50, d.getPrecision());
    assertArrayEquals(c.val(1.5), d.val(1.5), 1e-12);
    assertArrayEquals(c.val(1.5), new xyFt(d).val(1.5), 1e-12);
  }
}
