// Stand-in for the pipeline host's ParamOption: one choice out of a list of texts.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

public class ParamOption extends ParamModel {
    private final String[] options;
    private int index;

    /** The first option is the default. */
    public ParamOption(String label, String[] options) {
        super(label);
        this.options = options;
    }

    public int getIndex() { return index; }
    public String getValue() { return options[index]; }
    public void setValue(int index) { this.index = index; }

    public String getTypeName() { return "Option{" + String.join("|", options) + "}"; }

    /** An option's text (ignoring case) or its index. */
    public void setValueFromString(String text) {
        for (int i = 0; i < options.length; i++)
            if (options[i].equalsIgnoreCase(text)) {
                index = i;
                return;
            }
        try {
            int i = Integer.parseInt(text);
            if (i >= 0 && i < options.length) {
                index = i;
                return;
            }
        } catch (NumberFormatException e) {
            // not an index either
        }
        throw new IllegalArgumentException(getLabel() + ": no option " + text);
    }
}
