// Stand-in for the pipeline host's ParamDouble: a double parameter.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

public class ParamDouble extends ParamNumber {
    public ParamDouble(String label, double min, double max, double value) { super(label, min, max, value); }

    protected Number parse(String text) { return Double.valueOf(text); }
}
