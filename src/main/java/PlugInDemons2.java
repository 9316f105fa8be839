/*
 * Opens the Demons2 dialog in MIPAV on the given image, but only when the calling frame is an
 * image frame; otherwise it shows an error. The constructor registers a scripting location before
 * any run call. Both run overloads apply the same frame check.
 */
import edu.sellarel.rad.medic.dialogs.JDialogDemons2;

import gov.nih.mipav.model.scripting.ScriptableActionLoader;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.plugins.PlugInAlgorithm;
import gov.nih.mipav.view.MipavUtil;
import gov.nih.mipav.view.ViewJFrameImage;

import java.awt.Frame;

/**
 * MIPAV plugin for Demons2
 */
public class PlugInDemons2 implements PlugInAlgorithm {
    
	public static final String[] CATEGORY={"TOADS-CRUISE","Registration"};

    public PlugInDemons2() {
        // Adds this class-name prefix as a scripted-action location with MIPAV's script loader.
        ScriptableActionLoader.addScriptActionLocation("edu.sellarel.rad.medic.dialogs.JDialog");
    }
   
    public void run(Frame frame, ModelImage image) {
        // Only a ViewJFrameImage passes this check. Any other frame, including null, gets the
        // error message.
        if (frame instanceof ViewJFrameImage) {
            new JDialogDemons2(frame, image);
        } else {
            MipavUtil.displayError("PlugIn Demons2 only runs on an image frame.");
        }
        return;
    }

    public void run(Frame frame, ModelImage image, ModelImage image2) {
        
        if (frame instanceof ViewJFrameImage) {
            // Only the first image reaches the dialog; image2 is not passed on.
            new JDialogDemons2(frame, image);
        } else {
            MipavUtil.displayError("PlugIn Demons2 only runs on an image frame.");
        }
        return;
        
    }
}
