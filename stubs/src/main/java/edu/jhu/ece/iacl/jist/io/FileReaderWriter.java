// Stand-in for the pipeline host's FileReaderWriter: file name helpers of its readers and writers.
package edu.jhu.ece.iacl.jist.io;

import java.io.File;

public class FileReaderWriter {
    /** The file's name without its extension. */
    public static String getFileName(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }
}
