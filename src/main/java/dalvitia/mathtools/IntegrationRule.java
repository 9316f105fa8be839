package dalvitia.mathtools;

/** integration d'une fonction f sur [a,b] avec ni sous-intervalles */
public abstract class IntegrationRule {
  public abstract double integrate(IyFx f, double a, double b, int ni);
}
