// Stand-in for the image viewer's preferences: dialog defaults and flags, kept in memory for the run.
package gov.nih.mipav.view;

import java.util.Properties;

public class Preferences {

    private static final Properties properties = new Properties();

    static {
        properties.setProperty("SaveDefaults", "true");
    }

    public static String getDialogDefaults(String dialogName) {
        return properties.getProperty("DialogDefaults." + dialogName);
    }

    public static void saveDialogDefaults(String dialogName, String defaults) {
        properties.setProperty("DialogDefaults." + dialogName, defaults);
    }

    /** Removes a preference, a dialog's defaults included. */
    public static void removeProperty(String key) {
        properties.remove(key);
        properties.remove("DialogDefaults." + key);
    }

    /** Whether the boolean preference is set to true. */
    public static boolean isPreference(String key) {
        return Boolean.parseBoolean(properties.getProperty(key));
    }
}
