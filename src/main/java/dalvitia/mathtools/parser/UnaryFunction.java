/*
 * Base for named one-argument functions; a precedence of 100 makes them reduce before any binary
 * operator.
 */
package dalvitia.mathtools.parser;


public abstract class UnaryFunction extends TypeOp {

    int precedence() {
        return 100;
    }

    public abstract double eval(double x);

}
