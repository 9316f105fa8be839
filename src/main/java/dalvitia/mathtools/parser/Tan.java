/*
 * Tangent for the keyword tan; in degree mode the argument is first turned into radians, which
 * Math.tan expects.
 */
package dalvitia.mathtools.parser;


class Tan extends UnaryFunction {

    public Tan() {
    }


    public double eval(double x) {
        if (getParser().isDeg())
          x=Math.toRadians(x);
        return Math.tan(x);
    }

    public String keyword() {
        return "tan";
    }


}
