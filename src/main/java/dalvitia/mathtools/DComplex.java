package dalvitia.mathtools;

/**
 * Classe de manipulation de nombres complexes sur des nombres doubles.
 */

public class DComplex implements Cloneable {
  /**
   * false selects the scaled division, which avoids overflow in c*c + d*d.
   */
  private static final boolean fast = false;
  /** [private] x : la partie réelle */
  private double x;
  /** [private] y : la partie imaginaire */
  private double y;
  /**
   * A single shared instance. Mutating the value returned by i() changes it for every caller.
   */
  private static DComplex i = new DComplex(0., 1.);

  public DComplex() {
  }

  public DComplex(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public DComplex(DComplex z) {
    x = z.x;
    y = z.y;
  }

  public final void add(DComplex z) {
    x += z.x;
    y += z.y;
  }

  public final void sub(DComplex z) {
    x -= z.x;
    y -= z.y;
  }

  public final void mul(DComplex z) {
    // temp keeps the old x, since x is overwritten before y is computed. (1+2i)(3+4i) = -5+10i.
    double temp = x;
    x = x * z.x - y * z.y;
    y = y * z.x + temp * z.y;
  }

  /** divides this by z, scaling by the larger part of z */
  public final void div(DComplex z) {
    final double c, d;
    c = z.x;
    d = z.y;
    // An exact zero divisor throws; a very small one does not.
    if (c == 0.0 && d == 0.0) {
      throw new IllegalArgumentException("Division by zero !");
    }
    if (fast) {
      double div = c * c + d * d;
      double temp = x;
      x = (x * c + y * d) / div;
      y = (y * c - temp * d) / div;
    } else {
      // Dividing through by the larger part of z keeps the intermediate values bounded. For z =
      // 2+0i: ratio = 0 and denom = 2, so (-1+3i)/2 = -0.5+1.5i.
      if (Math.abs(c) >= Math.abs(d)) {
        final double ratio = d / c;
        final double denom = (c + d * ratio);
        double temp = x;
        x = (x + y * ratio) / denom;
        y = (y - temp * ratio) / denom;
      } else {
        final double ratio = c / d;
        final double denom = (d + c * ratio);
        double temp = x;
        x = (y + x * ratio) / denom;
        y = (y * ratio - temp) / denom;
      }
    }
  }

  /** returns a static variable equal to i */
  public static DComplex i() {
    return i;
  }

  // ************SIMPLE OPERATIONS******************
  /**
   * returns the real part of z
   * 
   * @return x
   */
  public final double getRe() {
    return x;
  }
  /**
   * Returns the imaginary part of z
   * 
   * @return y
   */
  public final double getIm() {
    return y;
  }

  /**
   * Sets the real part of z
   */
  public final void setRe(double x) {
    this.x = x;
  }
  /**
   * Sets the imaginary part of z
   */
  public final void setIm(double y) {
    this.y = y;
  }

  public final void set(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public final void set(DComplex z) {
    this.x = z.x;
    this.y = z.y;
  }

  /** norme */
  public final double norm() {
    // Scaling by the larger part avoids overflow of x*x. For (3, 4): 4*sqrt(1 + 9/16) = 5.
    final double absX = Math.abs(x);
    final double absY = Math.abs(y);
    if (absX == 0.0 && absY == 0.0) {
      return 0.0;
    }
    return (absX > absY) ? (absX * Math.sqrt(1 + y * y / x / x)) : (absY * Math
        .sqrt(1 + x * x / y / y));
  }
  /** square of the norm */
  public final double normSq() {
    // Unlike norm(), this can overflow for large parts.
    return x * x + y * y;
  }

  /**
   * Prints out the complex number in the chosen format
   */
  @Override
  public String toString() {
    // The sign of y is placed before i, so (1, -2) prints "1.0-i*2.0".
    return x + (y < 0 ? "-i*" : "+i*") + Math.abs(y);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof DComplex) {
      final DComplex p = (DComplex) obj;
      // Exact comparison: 0.0 equals -0.0, and a NaN part never compares equal.
      if ((p.x == x) && (p.y == y)) {
        return true;
      }
      return false;
    }
    return false;
  }

  public Object clone() {
    try {
      DComplex p = (DComplex) super.clone();
      p.x = x;
      p.y = y;
      return p;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
  /**
   * (-1+3i)*i = -3-i, so the equals test prints false and the norm is sqrt(10).
   */
  public static void main(String arg[]) {
    DComplex a = new DComplex(-1., 3.);
    System.err.println(a);
    a.mul(DComplex.i());
    System.err.println(a);
    System.err.println(a.equals(new DComplex(3., 1.)));
    System.out.println(a.norm());
    a.set(-1., 3.);
    a.div(new DComplex(2., 0.));
    System.out.println(a);
  }
}
