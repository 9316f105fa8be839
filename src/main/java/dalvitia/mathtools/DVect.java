package dalvitia.mathtools;

import dalvitia.tools.Assert;

/**
 * classe permettant de gerer des vecteurs a composantes reelles.<br>
 * ATTENTION : toArray retourne la reference du tableau interne.
 */

public final class DVect implements Cloneable {

  /**
   * Content of the vector (double values)
   */
  private double[] x;
  /**
   * Size of the vector
   */
  private int n;

  /**
   * allocation d'un vecteur nul de taille n
   */
  public DVect(int n) {
    x = new double[n];
    this.n = n;
    // The parameter n is reused as the index once this.n has been set.
    for (n = 0; n < this.n; n++) {
      x[n] = 0.;
    }
  }

  /**
   * Copies the first n values of v, which must hold at least n entries.
   */
  public DVect(int n, double[] v) {
    x = new double[n];
    this.n = n;
    for (int i = 0; i < this.n; i++) {
      x[i] = v[i];
    }
  }

  public DVect(double[] v) {
    n = v.length;
    x = new double[n];
    for (int i = 0; i < n; i++) {
      x[i] = v[i];
    }
  }

  /**
   * Copy constructor
   */
  public DVect(DVect v) {
    n = v.n;
    x = new double[n];
    for (int i = 0; i < n; i++) {
      x[i] = v.x[i];
    }
  } /* ***************SETTING VALUES************************ */

  /**
   * copies the values of v
   */
  public void set(DVect v) {
    // The sizes must match.
    Assert.check(n == v.n);
    for (int i = 0; i < n; i++) {
      x[i] = v.x[i];
    }
  }

  /**
   * modifies the i-th coordinate
   */
  public void set(int i, double x) {
    // i must lie in [0, n).
    Assert.check(i < n);
    this.x[i] = x;
  }

  /**
   * copies the values of the array x, whose length must be the size of the vector
   * 
   * @param x : tableau de reels
   */
  public void set(double[] x) {
    Assert.check(n == x.length);
    for (int i = 0; i < n; i++) {
      this.x[i] = x[i];
    }
  } /* ***************GETTING VALUES****************************** */

  /**
   * retourne le ieme terme du vecteur
   */
  public double get(int i) {
    Assert.check(i < n && i >= 0);
    return x[i];
  }

  /**
   * copies the values into a, d'abord alloue de la bonne taille
   */
  public void get(double[] a) {
    Assert.check(n == a.length);
    for (int i = 0; i < n; i++) {
      a[i] = x[i];
    }
  }

  public double[] toArray() {
    return x;
  }

  /**
   * returns the size of the vector
   */
  public int getSize() {
    return n;
  }

  public int size() {
    return n;
  } /* *************BASIC OPERATIONS******************* */

  /**
   * addition : this += v
   * 
   * @param v : vecteur à sommer
   */
  public void add(DVect v) {
    Assert.check(n == v.n);
    for (int i = 0; i < n; i++) {
      x[i] += v.x[i];
    }
  }

  public void add(double[] v) {
    Assert.check(n == v.length);
    for (int i = 0; i < n; i++) {
      x[i] += v[i];
    }
  }

  /** met a jour this avec une avance par v. this += l*v */
  public void acc(double l, DVect v) {
    Assert.check(n == v.n);
    for (int i = 0; i < n; i++) {
      x[i] += l * v.x[i];
    }
  }

  /**
   * soustraction de vecteur
   */
  public void sub(DVect v) {
    Assert.check(n == v.n);
    for (int i = 0; i < n; i++) {
      x[i] = x[i] - v.x[i];
    }
  }

  /**
   * met a jour this avec une avance par v. this := this + a*v
   */
  public void acc(DVect v, double a) {
    Assert.check(n == v.n);
    for (int i = 0; i < n; i++) {
      x[i] += a * v.x[i];
    }
  }

  /**
   * multiplie le vecteur par un reel.
   * 
   * @param a reel
   */
  public void mul(double a) {
    for (int i = 0; i < n; i++) {
      x[i] *= a;
    }
  } /* **********************NORMS********************* */

  /**
   * carre de la norme L2 du vecteur
   */
  public double norm2Sq() {
    double s = 0.;
    for (int i = 0; i < n; i++) {
      s += x[i] * x[i];
    }
    return s;
  }

  /**
   * norme L2 du vecteur
   */
  public double norm2() {
    return Math.sqrt(norm2Sq());
  }

  /**
   * norme infini du vecteur
   */
  public double normInf() {
    double r = 0.;
    for (int i = 0; i < n; i++) {
      // Starting from 0 works because absolute values are never negative; an empty vector gives 0.
      if (Math.abs(x[i]) > r) {
        r = Math.abs(x[i]);
      }
    }
    return r;
  }

  /**
   * Sum of the absolute values in the vector
   * 
   * @return SUM(|xi|)
   */
  public double norm1() {
    double s = 0.;
    for (int i = 0; i < n; i++) {
      s += Math.abs(x[i]);
    }
    return s;
  }

  /**
   * norme Lp du vecteur : (somme des |xi|^p)^(1/p) ; retourne -1 si p = 0
   */
  public double normp(int p) {
    // -1 is returned as a marker, since 1/p is undefined for p = 0. For p = 2 and (3, 4):
    // (9+16)^(1/2) = 5.
    if (p == 0) {
      return -1.;
    }
    double s = 0.;
    for (int i = 0; i < n; i++) {
      s += Math.pow(Math.abs(x[i]), p);
    }
    return Math.pow(s, 1. / p);
  }

  /**
   * Requires n >= 1.
   */
  public double getMax() {
    return Sort.getMax(n, x);
  }

  public double getMin() {
    return Sort.getMin(n, x);
  }

  /**
   * One value per line, with no trailing newline. Requires n >= 1.
   */
  public String toString() {
    String s = "";
    int i;
    for (i = 0; i < n - 1; i++) {
      s += x[i] + "\n";
    }
    s += x[n - 1];
    return s;
  }

  public DVect copy() {
    return new DVect(this);
  }

  /**
   * The array is copied, so the clone never shares storage with this vector.
   */
  public Object clone() {
    try {
      DVect v = (DVect) super.clone();
      v.n = n;
      v.x = new double[n];
      for (int i = 0; i < n; i++) {
        v.x[i] = x[i];
      }
      return v;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

}
