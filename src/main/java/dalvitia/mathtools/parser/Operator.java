/*
 * Binary operator or parenthesis kept on the parser's operator stack, holding its character code
 * and its precedence.
 */
package dalvitia.mathtools.parser;


class Operator extends TypeOp {

  int prec;
  int op;

  Operator (int p, int t) {
    this.prec = p;
    this.op = t;
  }

  /**
   * Debug form is the symbol followed by its precedence, for example "+ 1".
   */
  public String toString() {
    return ""+(char)op+" "+this.precedence();
  }

  public String keyword() {
    return ""+(char)op;
  }

  public int precedence() {
    return prec;
  }


}
