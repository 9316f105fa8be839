package dalvitia.mathtools;

/** fonction reelle d'une variable reelle : y = f(x) */
public interface IyFx {
  double val(double x);
}
