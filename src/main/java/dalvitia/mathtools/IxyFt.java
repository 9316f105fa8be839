package dalvitia.mathtools;

/** fonction de R dans R2 : t -> (x(t) ; y(t)) */
public interface IxyFt {
  double x(double t);

  double y(double t);
}
