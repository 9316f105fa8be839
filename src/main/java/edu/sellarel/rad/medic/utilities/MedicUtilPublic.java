package edu.sellarel.rad.medic.utilities;

/**
 * Utilities shared by the medic dialogs and algorithms.
 */
public class MedicUtilPublic {

    /** Shows a progress or log message to the user, on standard output; the message carries its own line breaks. */
    public static void displayMessage(String message) {
        System.out.print(message);
        System.out.flush();
    }
}
