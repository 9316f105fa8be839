/*
 * Converts degrees to radians for the keyword rad, whatever the parser's angle mode.
 */
package dalvitia.mathtools.parser;


class Rad extends UnaryFunction {

    public Rad() {
    }


    public double eval(double x) {
        return Math.toRadians(x);
    }

    public String keyword() {
        return "rad";
    }


}
