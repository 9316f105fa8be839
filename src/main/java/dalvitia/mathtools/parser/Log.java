/*
 * Natural logarithm for the keyword log; following Math.log, 0 gives negative infinity and
 * negative input gives NaN.
 */
package dalvitia.mathtools.parser;


class Log extends UnaryFunction {

    public Log() {
    }


    public double eval(double x) {
        return Math.log(x);
    }

    public String keyword() {
        return "log";
    }


}
