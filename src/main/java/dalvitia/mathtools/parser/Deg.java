/*
 * Converts radians to degrees for the keyword deg, whatever the parser's angle mode.
 */
package dalvitia.mathtools.parser;


class Deg extends UnaryFunction {

    public Deg() {
    }


    public double eval(double x) {
        return Math.toDegrees(x);
    }

    public String keyword() {
        return "deg";
    }


}
