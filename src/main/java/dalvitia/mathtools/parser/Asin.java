/*
 * Inverse sine for the keyword asin; Math.asin returns radians, and the result becomes degrees
 * when the owning parser is in degree mode.
 */
package dalvitia.mathtools.parser;


class Asin extends UnaryFunction {

    public Asin() {
    }

    public double eval(double x) {
        x= Math.asin(x);
        if (getParser().isDeg())
          x=Math.toDegrees(x);
        return x;
   }

    public String keyword() {
        return "asin";
    }


}
