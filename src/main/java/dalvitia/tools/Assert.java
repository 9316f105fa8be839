package dalvitia.tools;

/** Verification d'une condition que le code suppose vraie. */
public final class Assert {

  private Assert() {
  }

  /**
   * @param condition condition supposee vraie
   * @exception AssertionError si la condition est fausse
   */
  public static void check(boolean condition) {
    if (!condition) throw new AssertionError("Assert.check failed");
  }
}
