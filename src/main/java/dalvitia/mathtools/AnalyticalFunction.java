package dalvitia.mathtools;

import java.io.IOException;
import java.io.PrintWriter;

import dalvitia.mathtools.parser.ParseFunctionException;
import dalvitia.mathtools.parser.Parser;
import dalvitia.tools.InvalidFormatException;
import dalvitia.tools.DalvitiaObject;
import dalvitia.tools.DalvitiaSet;
import dalvitia.tools.StreamReader;

/**
 * A function f defined from an analytical string. This function implements the
 * IyFx interface
 */
public class AnalyticalFunction extends DalvitiaObject implements IyFx {

  private String fonc; // function description
  private Parser parser;
  private double resu;

  /**
   * Declares x before parsing. fonc receives f only after parseString returns.
   */
  public void setFunc(String f) {
    parser = new Parser();
    fonc = new String();
    parser.addVar("x");
    parser.parseString(f);
    fonc = new String(f);

  }

  public String getFunc() {
    return fonc;
  }

  /** returns the value of f(x) */
  public double val(double x) {
    // setFunc must be called first, since parser is null until then.
    parser.setVar("x", x);
    resu = parser.eval();
    return resu;
  }

  /**
   * returns a description of the function on a string (example: "exp(x)")
   */
  public String toString() {
    // Affichage de la fonction
    return "f(x) = " + fonc;
  }

  /**
   * The output format matches readKeyWord: the key f(x)= followed by the quoted expression.
   */
  public void write(PrintWriter f, DalvitiaSet ode) {
    f.println("{");
    f.println("f(x)= '" + fonc + "'");
    f.println("}");
  }

  public int readKeyWord(String word, StreamReader f, DalvitiaSet ode)
      throws IOException, InvalidFormatException {
    if (word.equals("f(x)=")) {
      String sval = f.next();
      if (sval.endsWith("'") && sval.startsWith("'")) {
        String s = new String(sval.substring(1, sval.length()-1));        
        try {
          // Parse errors are rethrown as InvalidFormatException, so readers deal with a single
          // error type.
          setFunc(s);
        } catch (ParseFunctionException e) {
          throw new InvalidFormatException("Error reading the function " + s);          
        }
        return 0;
      } else {
        throw new InvalidFormatException(
            "Error reading the function "+sval+". The function must be bracketed between ''");
      }
    }
    // -1 means the keyword is not handled here.
    return -1;
  }

} // END OF CLASS
