/*
 * Base-10 logarithm for the keyword log10, computed as ln(x)/ln(10); 100 gives 2, up to rounding.
 */
package dalvitia.mathtools.parser;


class Log10 extends UnaryFunction {

    public Log10() {
    }


    public double eval(double x) {
        return Math.log(x)/Math.log(10);
    }

    public String keyword() {
        return "log10";
    }


}
