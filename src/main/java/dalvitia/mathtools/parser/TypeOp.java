/*
 * Common base for entries on the parser's operator stack, giving each one a precedence, a keyword
 * and the owning parser that addFunc sets.
 */
package dalvitia.mathtools.parser;


abstract class TypeOp {

  private Parser parser;

  protected void setParser(Parser p){
    this.parser= p;
  }

  protected Parser getParser(){
    return this.parser;
  }

  abstract int precedence();

  public abstract String keyword();
}
