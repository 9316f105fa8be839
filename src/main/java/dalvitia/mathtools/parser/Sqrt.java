/*
 * Square root for the keyword sqrt; negative arguments give NaN, as Math.sqrt does.
 */
package dalvitia.mathtools.parser;


class Sqrt extends UnaryFunction {

    public Sqrt() {
    }


    public double eval(double x) {
        return Math.sqrt(x);
    }

    public String keyword() {
        return "sqrt";
    }


}
