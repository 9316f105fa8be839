/*
 * Natural exponential e^x, used in expressions through the keyword exp.
 */
package dalvitia.mathtools.parser;


class Exp extends UnaryFunction {

    public Exp() {
    }


    public double eval(double x) {
        return Math.exp(x);
    }

    public String keyword() {
        return "exp";
    }


}
