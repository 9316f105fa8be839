package dalvitia.tools;

/** Traces de mise au point, ecrites sur la sortie d'erreur. */
public final class Debug {

  private Debug() {
  }

  public static void print(String s) {
    System.err.println(s);
  }
}
