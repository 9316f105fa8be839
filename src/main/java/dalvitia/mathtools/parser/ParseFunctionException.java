/*
 * Unchecked error thrown for unknown names, malformed expressions, missing operands and evaluation
 * of a null tree.
 */
package dalvitia.mathtools.parser;


public class ParseFunctionException
    extends RuntimeException {

  public ParseFunctionException () {
    super();
  }
  
  public ParseFunctionException (String str) {
    super(str);
  }


}
