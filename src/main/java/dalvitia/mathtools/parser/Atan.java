/*
 * Inverse tangent for the keyword atan; Math.atan returns radians, and the result becomes degrees
 * when the owning parser is in degree mode.
 */
package dalvitia.mathtools.parser;


class Atan extends UnaryFunction {

    public Atan() {
    }


    public double eval(double x) {
        x= Math.atan(x);
        if (getParser().isDeg())
          x=Math.toDegrees(x);
        return x;
    }

    public String keyword() {
        return "atan";
    }


}
