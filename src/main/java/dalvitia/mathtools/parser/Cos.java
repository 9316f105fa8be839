/*
 * Cosine for the keyword cos; in degree mode the argument is first turned into radians, which
 * Math.cos expects.
 */
package dalvitia.mathtools.parser;


class Cos extends UnaryFunction {

    public Cos() {
    }


    public double eval(double x) {
        if (getParser().isDeg())
          x=Math.toRadians(x);
        return Math.cos(x);
    }

    public String keyword() {
        return "cos";
    }


}
