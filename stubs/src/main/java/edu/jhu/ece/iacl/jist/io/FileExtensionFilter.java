// Stand-in for the pipeline host's FileExtensionFilter: accepts files by extension.
package edu.jhu.ece.iacl.jist.io;

import java.io.File;
import java.io.FileFilter;

public class FileExtensionFilter implements FileFilter {
    private final String[] extensions;

    public FileExtensionFilter(String[] extensions) { this.extensions = extensions; }

    public boolean accept(File f) {
        String ext = FileReaderWriter.getFileExtension(f);
        for (String e : extensions) if (e.equalsIgnoreCase(ext)) return true;
        return f.isDirectory();
    }
}
