// Plain stand-in for the image viewer's progress window: the project only hands it on, so it holds nothing.
package gov.nih.mipav.view;

public class ViewJProgressBar {
}
