/*
 * Variable value, 0 until set. The string setter prints the expression, then evaluates it once in
 * a fresh Parser that knows only built-in names and starts in radian mode.
 */
package dalvitia.mathtools.parser;


class Variable {

  private double value = 0;

  public Variable() {
  }

  public double getValue(){
    return this.value;
  }

  public void setValue(double x){
      this.value = x;
  }

  public void setValue(String expression){
    System.out.println(expression);
    Parser p = new Parser(expression);
    p.parseString();
    this.value = p.eval();
  }

}
