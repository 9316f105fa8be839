// Stand-in for the image viewer's frame base class: a Swing frame that knows the host's user interface.
package gov.nih.mipav.view;

import javax.swing.JFrame;

public class ViewJFrameBase extends JFrame {

    public ViewJFrameBase(String title) {
        super(title);
    }

    public ViewUserInterface getUserInterface() {
        return ViewUserInterface.getReference();
    }
}
