package dalvitia.m2d.object2d;

import java.io.IOException;
import java.io.PrintWriter;

import dalvitia.m2d.OIJ;
import dalvitia.m2d.Object2D;
import dalvitia.mathtools.IxyFt;
import dalvitia.mathtools.parser.Parser;
import dalvitia.tools.Debug;
import dalvitia.tools.InvalidFormatException;
import dalvitia.tools.DalvitiaSet;
import dalvitia.tools.StreamReader;

/** une courbe décrite sous la forme d'une fonction vectorielle<br>
 * à valeurs de R dans R2 : (x(t) ; y(t)) <br>
 * x et y sont des fonctions de réels à réels */
public class xyFt extends Object2D implements Cloneable {

  protected IxyFt fonc; // function description
  private String str_x = ""; // function x(t) (if not IxyFt)
  private String str_y = ""; // function y(t)
  /** is the function initialised with strings? */
  private boolean fromString = false;
  protected double tinf, tsup; // discretisation range
  /** number of steps */
  protected int N;

  private Parser parserx, parsery;

  /**
   * Default curve: the constant (0, 0) on [0, 10] with 100 steps.
   */
  public xyFt() {
    super();
    Debug.print("Dans xyFt()");
    N = 100;
    tinf = 0;
    tsup = 10;
    fonc = new IxyFt() {
      public double x(double t) {
        return 0;
      }
      public double y(double t) {
        return 0;
      }
    };
  }

  /**
   * Same defaults as the no-argument constructor, attached to the given OIJ.
   */
  public xyFt(OIJ rep) {
    super(rep);
    N = 100;
    tinf = 0;
    tsup = 10;
    fonc = new IxyFt() {
      public double x(double t) {
        return 0;
      }
      public double y(double t) {
        return 0;
      }
    };
  }

  /** duplication of a drawing function.<br>
   * NB: la fenêtre OIJ associée n'est pas dupliquée */
  public xyFt(xyFt f) {
    // A string-defined curve gets fresh parsers built from the stored strings, so the copy never
    // shares parser state. An IxyFt curve shares the same fonc object.
    fromString = f.fromString;
    if (fromString) {
     str_x = f.str_x;
     str_y = f.str_y;
     parserx = new Parser();
     parserx.addVar("t");
     parsery = new Parser();
     parsery.addVar("t");
     parserx.parseString(str_x);
     parsery.parseString(str_y);
    } else {
      fonc = f.fonc;
    }
    N = f.N;
    tinf = f.tinf;
    tsup = f.tsup;
  }

  /** modifie les donnees de la fonction a afficher
   * @param f la fonction à afficher
   * @param inf et sup les extrêmes (ordre indifferent)
   * @param n nombre de points pour la discrétisation (au moins 2) */
  public void set(IxyFt f, double inf, double sup, int n) {
    fromString = false;
    // At least 2 points. For example, n = 0 or 1 gives N = 2.
    N = Math.max(2, n);
    fonc = f;
    // The bounds are stored ordered whatever the argument order, so set(f, 5, 1, n) gives tinf = 1
    // and tsup = 5.
    if (inf > sup) {
      tsup = inf;
      tinf = sup;
    } else {
      tsup = sup;
      tinf = inf;
    }
  }

  /** initialisation avec des strings ; retourne true. <br>
   * ATTENTION: une fois initialise sous cette forme, la fonction
   * est evaluee a partir des strings */
  public boolean set(String sx, String sy) {
    // Each parser declares t before parsing, so both expressions are functions of t.
    parserx = new Parser();
    parserx.addVar("t");
    parsery = new Parser();
    parsery.addVar("t");
    parserx.parseString(sx);
    parsery.parseString(sy);
    // The flag and the strings change only after both parseString calls have returned.
    fromString = true;
    str_x = sx;
    str_y = sy;
    return true;
  }

  /** retourne le couple f(t) calcule sous la forme d'un tableau de deux doubles */
  public double[] val(double t) {
    double[] resu = new double[2];
    // String mode takes precedence over fonc, even when fonc is set.
    if (fromString) {
      try {
        parserx.setVar("t", t);
        parsery.setVar("t", t);
        resu[0] = parserx.eval();
        resu[1] = parsery.eval();
      } catch (Exception e) {
        System.err.println(e);
        System.err.println("Ne devrait jamais arriver");
      }
    } else {
      resu[0] = fonc.x(t);
      resu[1] = fonc.y(t);
    }
    return resu;
  }

  public Object clone() {
    // Unlike the copy constructor, no new parsers are built here; the fields are as super.clone()
    // leaves them.
    return super.clone();
  }

  public void changeOIJ(OIJ rep) { /* rien a faire pour l'instant */
  }

  // ENREGISTREMENT

  public void writeMore(PrintWriter f, DalvitiaSet p)
      throws InvalidFormatException {
    // The keys match readKeyWord. Only the string form of the curve is written, with each
    // expression quoted in single quotes.
    f.println("N " + N);
    f.println("Tmin " + tinf);
    f.println("Tmax " + tsup);
    f.println("x(t)=  '" + str_x + "'");
    f.println("y(t)=  '" + str_y + "'");
  }

  // LECTURE

  public int readKeyWord(String word, StreamReader f, DalvitiaSet p)
      throws IOException, InvalidFormatException {
    if (word.equals("N")) {
      // Read as a double and truncated, so 2.9 gives 2. No minimum of 2 is applied here.
      N = (int) f.nextDouble();
      return 0;
    }
    if (word.equals("x(t)=")) {
      String sval = f.next();
      // The token must start and end with a single quote; the quotes are stripped before parsing.
      if (sval.endsWith("'") && sval.startsWith("'")) {
        String s = sval.substring(1, sval.length() - 1);
        str_x = s;
        parserx = new Parser();
        parserx.addVar("t");
        parserx.parseString(s);
        // Reading either expression switches the curve to string mode.
        fromString = true;
        return 0;
      } else {
        throw new InvalidFormatException(
            "Erreur \ufffd la lecture de la fonction \ufffd tracer : "
                + sval
                + ". La fonction \ufffd tracer doit etre indiqu\ufffd entre guillemets");
      }
    }
    if (word.equals("y(t)=")) {
      String sval = f.next();
      if (sval.endsWith("'") && sval.startsWith("'")) {
        String s = sval.substring(1, sval.length() - 1);
        str_y = s;
        parsery = new Parser();
        parsery.addVar("t");
        parsery.parseString(s);
        fromString = true;
        return 0;
      } else {
        throw new InvalidFormatException(
            "Erreur \ufffd la lecture de la fonction \ufffd tracer : "
                + sval
                + ". La fonction \ufffd tracer doit etre indiqu\ufffd entre guillemets");
      }
    }
    // Tmin and Tmax are stored as read, without the reordering done by setBounds.
    if (word.equals("Tmin")) {
      tinf = f.nextDouble();
      return 0;
    }
    if (word.equals("Tmax")) {
      tsup = f.nextDouble();
      return 0;
    }
    // -1 means the keyword is not handled here; 0 means it was consumed.
    return -1;
  }

  /**
   * Shows only the strings, so a curve set through IxyFt prints without its expressions.
   */
  public String toString() {
    // Affichage de la fonction
    return "(x(t) ; y(t)) = (" + str_x + " ; " + str_y + ")";
  }

  // Quelques accesseurs

  public double getTmin() {
    return tinf;
  }

  public double getTmax() {
    return tsup;
  }

  /**
   * Stores the bounds so that tinf <= tsup.
   */
  public void setBounds(double t0, double t1) {
    if (t0 > t1) {
      tsup = t0;
      tinf = t1;
    } else {
      tsup = t1;
      tinf = t0;
    }
  }

  public String getStringX() {
    return str_x;
  }

  public String getStringY() {
    return str_y;
  }

  public int getPrecision() {
    return N;
  }
  /**
   * At least 2 steps, as in set().
   */
  public void setPrecision(int n) {
    N = Math.max(2, n);
  }
}
