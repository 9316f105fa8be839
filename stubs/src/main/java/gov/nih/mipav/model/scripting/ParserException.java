// Stand-in for the image viewer's script parser error: nothing here throws it; the dialogs only declare and catch it.
package gov.nih.mipav.model.scripting;

public class ParserException extends Exception { }
