// Stand-in for the image viewer's script parser error.
package gov.nih.mipav.model.scripting;

public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
