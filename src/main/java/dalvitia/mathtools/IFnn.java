package dalvitia.mathtools;

/** fonction de Rn dans Rn */
public interface IFnn {
  DVect val(DVect x);
}
