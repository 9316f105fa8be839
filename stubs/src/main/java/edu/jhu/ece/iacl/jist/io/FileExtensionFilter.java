// Plain stand-in for the pipeline host's FileExtensionFilter: the project only hands one to ParamFile,
// which applies no filter here, so it keeps nothing.
package edu.jhu.ece.iacl.jist.io;

public class FileExtensionFilter {
    public FileExtensionFilter(String[] extensions) { }
}
