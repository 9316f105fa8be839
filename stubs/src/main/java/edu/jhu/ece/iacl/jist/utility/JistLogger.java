// Stand-in for the pipeline host's JistLogger: leveled messages on standard output and error.
package edu.jhu.ece.iacl.jist.utility;

/** Level 0 is the most important; messages above the print level (default INFO) are dropped. */
public class JistLogger {
    public static final int SEVERE = 0, WARNING = 1, INFO = 2, CONFIG = 3, FINE = 4;
    private static int printLevel = INFO;

    public static void setPrintLevel(int level) { printLevel = level; }

    public static void logOutput(int level, String message) {
        if (level <= printLevel) System.out.println(message);
    }

    public static void logError(int level, String message) {
        if (level <= printLevel) System.err.println(message);
    }
}
