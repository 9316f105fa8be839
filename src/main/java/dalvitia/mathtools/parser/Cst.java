/*
 * Fixed value of a named constant, which the parser copies into a number node while parsing.
 */
package dalvitia.mathtools.parser;


class Cst  {

  private double value;

  Cst(double n) {
    value = n;
  }

  double getValue() {
    return value;
  }

}
