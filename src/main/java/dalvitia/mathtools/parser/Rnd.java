/*
 * Random value scaled by x for the keyword rnd; x = 10 gives a value in [0, 10).
 */
package dalvitia.mathtools.parser;


class Rnd extends UnaryFunction {

    public Rnd() {
    }


    public double eval(double x) {
        return Math.random()*x;
    }

    public String keyword() {
        return "rnd";
    }


}
