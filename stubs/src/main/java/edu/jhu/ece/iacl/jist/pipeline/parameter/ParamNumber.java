// Stand-in for the pipeline host's number parameter base: a number with bounds.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

public abstract class ParamNumber extends ParamModel {
    private Number value;
    private final Number min, max;

    protected ParamNumber(String label, Number min, Number max, Number value) {
        super(label);
        this.min = min;
        this.max = max;
        this.value = value;
    }

    /** The number its text stands for. */
    protected abstract Number parse(String text);

    public Number getValue() { return value; }
    public void setValue(Number value) { this.value = value; }
    public int getInt() { return value.intValue(); }
    public float getFloat() { return value.floatValue(); }
    public double getDouble() { return value.doubleValue(); }

    public void setValueFromString(String text) {
        Number v = parse(text.trim());
        if (v.doubleValue() < min.doubleValue() || v.doubleValue() > max.doubleValue())
            throw new IllegalArgumentException(getLabel() + ": " + text + " is outside [" + min + ", " + max + "]");
        value = v;
    }
}
