// Stand-in for the pipeline host's ParamFile: a file path parameter.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import edu.jhu.ece.iacl.jist.io.FileExtensionFilter;

import java.io.File;

public class ParamFile extends ParamModel {
    private File value;
    private final FileExtensionFilter filter;

    public ParamFile(String label) { this(label, null); }
    public ParamFile(String label, FileExtensionFilter filter) {
        super(label);
        this.filter = filter;
    }

    public File getValue() { return value; }
    public void setValue(File value) { this.value = value; }
    public FileExtensionFilter getExtensionFilter() { return filter; }

    public void setValueFromString(String text) { value = new File(text); }
}
