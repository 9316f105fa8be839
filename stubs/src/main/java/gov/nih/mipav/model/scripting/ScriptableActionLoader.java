// Stand-in for the image viewer's script-action loader: only keeps the package prefixes it is given.
package gov.nih.mipav.model.scripting;

import java.util.ArrayList;
import java.util.List;

public class ScriptableActionLoader {

    private static final List<String> locations = new ArrayList<String>();

    /** Adds a class-name prefix under which script actions are looked for. */
    public static synchronized void addScriptActionLocation(String location) {
        locations.add(location);
    }
}
