/*
 * Absolute value function for the keyword abs; the parser's angle mode has no effect on it.
 */
package dalvitia.mathtools.parser;


class Abs extends UnaryFunction {

    public Abs() {
    }


    public double eval(double x) {
        return Math.abs(x);
    }

    public String keyword() {
        return "abs";
    }


}
