// Stand-in for the image viewer's utilities: error messages, token parsing and help.
package gov.nih.mipav.view;

import java.awt.GraphicsEnvironment;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MipavUtil {

    /** Prints the message and shows it in an error dialog that does not block the caller. */
    public static void displayError(String message) {
        System.err.println("Error: " + message);
        if (!GraphicsEnvironment.isHeadless()) {
            JDialog dialog = new JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog("Error");
            dialog.setModal(false);
            dialog.setVisible(true);
        }
    }

    public static int getInt(StringTokenizer st) {
        return Integer.parseInt(st.nextToken().trim());
    }

    public static float getFloat(StringTokenizer st) {
        return Float.parseFloat(st.nextToken().trim());
    }

    public static boolean getBoolean(StringTokenizer st) {
        return Boolean.parseBoolean(st.nextToken().trim());
    }

    /** There is no help system here: says so. */
    public static void showHelp(String helpId) {
        System.out.println("No help available here (topic " + helpId + ")");
    }
}
