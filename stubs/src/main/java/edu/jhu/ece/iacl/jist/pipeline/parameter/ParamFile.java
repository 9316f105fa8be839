// Stand-in for the pipeline host's ParamFile: a file path parameter.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import edu.jhu.ece.iacl.jist.io.FileExtensionFilter;

import java.io.File;

public class ParamFile extends ParamModel {
    private File value;

    /** The filter is not applied: any path is taken. */
    public ParamFile(String label, FileExtensionFilter filter) { super(label); }

    public File getValue() { return value; }

    public void setValueFromString(String text) { value = new File(text); }
}
