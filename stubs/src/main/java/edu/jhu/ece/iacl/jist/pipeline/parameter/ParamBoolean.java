// Stand-in for the pipeline host's ParamBoolean: a yes/no parameter.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

public class ParamBoolean extends ParamModel {
    private boolean value;

    public ParamBoolean() { this(""); }
    public ParamBoolean(String label) { this(label, false); }
    public ParamBoolean(String label, boolean value) {
        super(label);
        this.value = value;
    }

    public Boolean getValue() { return value; }
    public void setValue(boolean value) { this.value = value; }

    /** "true" or "false", ignoring case. */
    public void setValueFromString(String text) {
        if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false"))
            throw new IllegalArgumentException(getLabel() + ": expected true or false, not " + text);
        value = Boolean.parseBoolean(text);
    }
}
