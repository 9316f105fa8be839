/*
 * Sine for the keyword sin; in degree mode the argument is first turned into radians, which
 * Math.sin expects.
 */
package dalvitia.mathtools.parser;


class Sin extends UnaryFunction {

    public Sin() {
    }


    public double eval(double x) {
        if (getParser().isDeg())
          x=Math.toRadians(x);
        return Math.sin(x);
    }

    public String keyword() {
        return "sin";
    }


}
