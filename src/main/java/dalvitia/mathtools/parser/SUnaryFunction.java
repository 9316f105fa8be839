/*
 * User-defined one-argument function. The body text is parsed once by a private Parser in which
 * argName is a variable, and each call sets that variable and evaluates the stored tree.
 */
package dalvitia.mathtools.parser;


public class SUnaryFunction extends UnaryFunction {

  private Parser p;
  private String argName;
  private String keyword;

  private SUnaryFunction() {
  }

  public SUnaryFunction(String keyword, String argName, String function){
    this.keyword = keyword;
    p = new Parser(function);
    this.argName = argName;
    p.addVar(argName);
    p.parseString();
  }

  public double eval(double x) {
   p.setVar(argName,x);
   return p.eval();
  }

  public String keyword() {
   return keyword;
  }


}
