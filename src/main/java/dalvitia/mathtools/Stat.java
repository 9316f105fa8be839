package dalvitia.mathtools;

/**
 * Classe de calcul statistique
 * 
 */

public class Stat {
  /** nombre de valeurs */
  private int dim;
  
  /** tableau des donnees */
  private double x[];


  /**
   * contructeur pour la moyenne la variance l'ecart type
   * 
   * @param dim
   *          : nombre de valeurs
   */

  public Stat(int dim) {
    this.dim = dim;
    x = new double[dim];

    for (int i = 0; i < dim; i++) {
      x[i] = 0.0;
    }
  }

  /**
   * constructeur par copie d'un autre echantillon.
   * 
   * @param M
   *          : variable aleatoire sur lequel est fait la statistique.
   */

  public Stat(Stat M) {
    dim = M.dim;
    x = new double[M.dim];

    for (int i = 0; i < dim; i++) {
      x[i] = M.x[i];
    }
  }

  /**
   * constructeur avec attributs
   * 
   * @param y
   *          echantillon des valeurs de la variable aleatoire
   * @param length
   *          le nombre de valeurs prises dans y
   */

  public Stat(double[] y, int length) {
    // Copies the first length values of y.
    dim = length;
    x = new double[length];
    for (int i = 0; i < dim; i++) {
      x[i] = y[i];
    }
  }

  /**
   * la moyenne de la variable aleatoire
   * 
   * @return avg : valeur la moyenne
   */
  public double average() {
    int i;
    double avg = 0.0;
    for (i = 0; i < dim; i++) {
      avg = avg + x[i];
    }
    // With dim = 0 this is 0/0, giving NaN.
    avg = avg / dim;
    return avg;
  }

  /**
   * calcul la variance de l'echantillon
   * 
   * @return la variance
   */

  public double variance() {
    double vary = 0.0;
    for (int i = 0; i < dim; i++) {
      // Population variance, divided by dim. For 1, 2, 3: average 2, variance 2/3.
      vary = vary + Math.pow((x[i] - average()), 2.0);
    }
    vary = vary / dim;
    return vary;
  }

  /**
   * calcul la variance dans le cas d'un echantillon.
   * 
   * @return la variance dans le cas d'un echantillon
   */

  public double variance_ech() {
    int n = dim;
    // Rescaled by n/(n-1), so 1, 2, 3 gives 1. With dim = 1 the result is NaN.
    return ((double) n / (n - 1)) * variance();
  }

  /**
   * calcul l'ecart type de l'echantillon
   * 
   * @return ecart-type
   */

  public double ecartype() {
    return Math.sqrt(variance());

  }

  /**
   * calcul l'ecart type dans le cas d'un echantillon
   * 
   * @return l'ecart type dans le cas d'un echantillon
   */

  public double ecartype_ech() {
    return Math.sqrt(variance_ech());

  }

  /**
   * Calcul la co-variance entre les deux echantillons
   * 
   * @param M
   *          la variable aleatoire
   * @return co-variance de M
   * 
   */
  public double covariance(Stat M) {
    double cov = 0.0;

    // Runs over M.dim values, so this sample must hold at least as many. Divides by M.dim.
    for (int i = 0; i < M.dim; i++) {
      cov = cov + ((x[i] - average()) * (M.x[i] - M.average()));
    }
    cov = cov / M.dim;
    return cov;

  }

  /**
   * Calcul la correlation entre les deux echantillons
   * 
   * @param M
   *          la variable aleatoire
   * @return correlation de M
   * 
   */
  public double correlation(Stat M) {
    // Uses population deviations, matching covariance. A constant sample makes the denominator 0.
    return covariance(M) / (ecartype() * M.ecartype());
  }

}
