// Stand-in for the image viewer's script parameter: a named value.
package gov.nih.mipav.model.scripting.parameters;

public class Parameter {

    private final String label;

    private final Object value;

    public Parameter(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
