package dalvitia.tools;

/** Erreur de lecture : le texte lu ne suit pas le format attendu. */
public class InvalidFormatException extends Exception {

  public InvalidFormatException(String message) {
    super(message);
  }
}
