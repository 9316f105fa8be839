// Stand-in for the pipeline host's parameter base: label, name, mandatory flag, text form and output.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import java.io.File;
import java.io.IOException;

/**
 * A typed value of an algorithm's input or output. Subclasses hold the value, parse it from its
 * command-line text and hand it on as an output.
 */
public abstract class ParamModel {
    private String label, name;
    private boolean mandatory = true;

    protected ParamModel(String label) {
        this.label = label;
        this.name = label;
    }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public void setName(String name) { this.name = name; }
    public boolean isMandatory() { return mandatory; }
    public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }

    public abstract Object getValue();

    /** Sets the value from its command-line text; IllegalArgumentException if the text does not fit. */
    public abstract void setValueFromString(String text);

    /** The name on the command line: the label with every character but letters and digits removed. */
    public String getCommandLineName() { return label.replaceAll("[^A-Za-z0-9]", ""); }

    public String getTypeName() { return getClass().getSimpleName().replaceFirst("^Param", ""); }

    /** The value as text, "" when there is none. */
    public String getValueText() {
        Object v = getValue();
        return v == null ? "" : v.toString();
    }

    /** True when no value is set. */
    public boolean isEmpty() { return getValue() == null; }

    /** Hands on the value as an output: printed as "label = value"; parameters holding data write it into dir. */
    public void writeOutput(File dir) throws IOException {
        System.out.println(label + " = " + getValueText());
    }
}
