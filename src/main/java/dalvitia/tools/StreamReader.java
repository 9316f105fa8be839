package dalvitia.tools;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Lecture d'un flot de mots separes par des blancs. Un mot entre apostrophes
 * ('cos(t) + 1') est rendu entier, apostrophes comprises.
 */
public class StreamReader {

  private final BufferedReader in;

  public StreamReader(Reader r) {
    in = new BufferedReader(r);
  }

  /**
   * @return le mot suivant
   * @exception EOFException en fin de flot
   */
  public String next() throws IOException {
    int c = in.read();
    while (c != -1 && Character.isWhitespace(c)) c = in.read();
    if (c == -1) throw new EOFException("end of stream");
    StringBuilder s = new StringBuilder();
    s.append((char) c);
    if (c == '\'') {
      while ((c = in.read()) != -1) {
        s.append((char) c);
        if (c == '\'') break;
      }
    } else {
      while ((c = in.read()) != -1 && !Character.isWhitespace(c)) s.append((char) c);
    }
    return s.toString();
  }

  /** @return le mot suivant lu comme un reel */
  public double nextDouble() throws IOException, InvalidFormatException {
    String s = next();
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException e) {
      throw new InvalidFormatException("number expected instead of " + s);
    }
  }
}
