// Stand-in for the pipeline host's JistLogger: leveled messages on standard output and error.
package edu.jhu.ece.iacl.jist.utility;

/** Level 0 is the most important; messages above INFO are dropped. */
public class JistLogger {
    public static final int INFO = 2;

    public static void logOutput(int level, String message) {
        if (level <= INFO) System.out.println(message);
    }

    public static void logError(int level, String message) {
        if (level <= INFO) System.err.println(message);
    }
}
