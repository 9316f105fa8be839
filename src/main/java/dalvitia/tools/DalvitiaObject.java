package dalvitia.tools;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Objet enregistrable. Il s'ecrit entre accolades, un mot-cle suivi de sa valeur par ligne :
 * <pre>
 * {
 * N 100
 * }
 * </pre>
 * Les sous-classes ecrivent leurs mots-cles dans writeMore et les relisent dans readKeyWord.
 */
public abstract class DalvitiaObject {

  public void write(PrintWriter f, DalvitiaSet p) throws InvalidFormatException {
    f.println("{");
    writeMore(f, p);
    f.println("}");
  }

  /** ecrit les mots-cles propres a l'objet */
  public void writeMore(PrintWriter f, DalvitiaSet p) throws InvalidFormatException {
  }

  /**
   * Lit un objet ecrit par write.
   * @exception InvalidFormatException si '{' manque ou si un mot-cle est inconnu
   */
  public void read(StreamReader f, DalvitiaSet p) throws IOException, InvalidFormatException {
    String word = f.next();
    if (!word.equals("{")) throw new InvalidFormatException("'{' expected instead of " + word);
    while (!(word = f.next()).equals("}")) {
      if (readKeyWord(word, f, p) < 0) throw new InvalidFormatException("Unknown keyword " + word);
    }
  }

  /**
   * Lit la valeur du mot-cle word.
   * @return 0 si le mot-cle est traite, -1 s'il est inconnu
   */
  public int readKeyWord(String word, StreamReader f, DalvitiaSet p)
      throws IOException, InvalidFormatException {
    return -1;
  }
}
