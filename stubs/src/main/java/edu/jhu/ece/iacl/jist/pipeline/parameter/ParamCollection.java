// Stand-in for the pipeline host's ParamCollection: the ordered parameters of an algorithm.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParamCollection extends ParamModel {
    private final List<ParamModel> children = new ArrayList<>();
    private String category = "", packageName = "";

    public ParamCollection() { this(""); }
    public ParamCollection(String label) { super(label); }

    public void add(ParamModel param) { children.add(param); }
    public List<ParamModel> getChildren() { return children; }
    public void setCategory(String category) { this.category = category; }
    public void setPackage(String packageName) { this.packageName = packageName; }

    public List<ParamModel> getValue() { return children; }

    public void setValueFromString(String text) {
        throw new IllegalArgumentException("a collection of parameters has no text form");
    }

    public void writeOutput(File dir) throws IOException {
        for (ParamModel p : children) p.writeOutput(dir);
    }
}
