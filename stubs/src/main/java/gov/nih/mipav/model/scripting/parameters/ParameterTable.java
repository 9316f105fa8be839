// Stand-in for the image viewer's script parameter table: keeps the parameters by label.
package gov.nih.mipav.model.scripting.parameters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps parameters by label; a repeated label replaces the earlier parameter.
 */
public class ParameterTable {

    private final Map<String, Parameter> table = new LinkedHashMap<String, Parameter>();

    public void put(Parameter parameter) {
        table.put(parameter.getLabel(), parameter);
    }

    public int getInt(String label) {
        return (Integer) table.get(label).getValue();
    }

    public float getFloat(String label) {
        return (Float) table.get(label).getValue();
    }

    public boolean getBoolean(String label) {
        return (Boolean) table.get(label).getValue();
    }

    public String getString(String label) {
        return (String) table.get(label).getValue();
    }
}
