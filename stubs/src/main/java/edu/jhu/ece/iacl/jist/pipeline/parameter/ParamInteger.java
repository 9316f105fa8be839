// Stand-in for the pipeline host's ParamInteger: an integer parameter.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

public class ParamInteger extends ParamNumber {
    public ParamInteger() { this(""); }
    public ParamInteger(String label) { this(label, 0); }
    public ParamInteger(String label, int value) { this(label, Integer.MIN_VALUE, Integer.MAX_VALUE, value); }
    public ParamInteger(String label, int min, int max, int value) { super(label, min, max, value); }

    protected Number parse(String text) { return Integer.valueOf(text); }
}
