// Stand-in for the image viewer's script parameter factory.
package gov.nih.mipav.model.scripting.parameters;

/**
 * Wraps each label and its boxed value in a plain Parameter.
 */
public class ParameterFactory {

    public static Parameter newParameter(String label, int value) {
        return new Parameter(label, value);
    }

    public static Parameter newParameter(String label, float value) {
        return new Parameter(label, value);
    }

    public static Parameter newParameter(String label, boolean value) {
        return new Parameter(label, value);
    }

    public static Parameter newParameter(String label, String value) {
        return new Parameter(label, value);
    }
}
