/*
 * Inverse cosine for the keyword acos; Math.acos returns radians, and the result becomes degrees
 * when the owning parser is in degree mode.
 */
package dalvitia.mathtools.parser;


class Acos extends UnaryFunction {

    public Acos() {
    }


    public double eval(double x) {
         x= Math.acos(x);
         if (getParser().isDeg())
           x=Math.toDegrees(x);
         return x;
    }

    public String keyword() {
        return "acos";
    }


}
