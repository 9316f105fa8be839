// Stand-in for the pipeline host's FileUtil: sends standard output and error to files and back.
package edu.jhu.ece.iacl.jist.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class FileUtil {
    private static PrintStream savedOut, savedErr;

    /** Sends System.out to out and System.err to err; returns the two new streams. */
    public static PrintStream[] redirect(File out, File err) {
        try {
            PrintStream o = new PrintStream(out), e = new PrintStream(err);
            savedOut = System.out;
            savedErr = System.err;
            System.setOut(o);
            System.setErr(e);
            return new PrintStream[] {o, e};
        } catch (FileNotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** Puts back the streams that the last redirect replaced. */
    public static void restoreRedirect() {
        if (savedOut != null) System.setOut(savedOut);
        if (savedErr != null) System.setErr(savedErr);
        savedOut = savedErr = null;
    }
}
