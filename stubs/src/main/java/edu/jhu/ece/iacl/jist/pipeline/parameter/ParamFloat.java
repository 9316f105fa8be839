// Stand-in for the pipeline host's ParamFloat: a float parameter.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

public class ParamFloat extends ParamNumber {
    public ParamFloat() { this(""); }
    public ParamFloat(String label) { this(label, 0f); }
    public ParamFloat(String label, float value) { this(label, -Float.MAX_VALUE, Float.MAX_VALUE, value); }
    public ParamFloat(String label, float min, float max, float value) { super(label, min, max, value); }

    protected Number parse(String text) { return Float.valueOf(text); }
}
