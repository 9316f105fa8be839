/*
 * Opens the Fantasms dialog in MIPAV on the given image, but only when the calling frame is an
 * image frame; otherwise it shows an error. The constructor registers a scripting location before
 * any run call. Both run overloads share the same check.
 */
import edu.sellarel.rad.medic.dialogs.JDialogFantasms;

import gov.nih.mipav.model.scripting.ScriptableActionLoader;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.plugins.PlugInAlgorithm;
import gov.nih.mipav.view.MipavUtil;
import gov.nih.mipav.view.ViewJFrameImage;

import java.awt.Frame;

public class PlugInFantasms implements PlugInAlgorithm {
    
	public static final String[] CATEGORY={"TOADS-CRUISE","Segmentation"};

    public PlugInFantasms() {
        // Adds this class-name prefix as a scripted-action location with MIPAV's script loader.
        ScriptableActionLoader.addScriptActionLocation("edu.sellarel.rad.medic.dialogs.JDialog");
    }
   
    public void run(Frame frame, ModelImage image) {
        // Only a ViewJFrameImage passes this check. Any other frame, including null, gets the
        // error message.
        if (frame instanceof ViewJFrameImage) {
            new JDialogFantasms(frame, image);
        } else {
            MipavUtil.displayError("PlugIn Fantasm only runs on an image frame.");
        }
        return;
    }

    public void run(Frame frame, ModelImage image, ModelImage image2) {
        
        if (frame instanceof ViewJFrameImage) {
            // Only the first image reaches the dialog; image2 is not passed on.
            new JDialogFantasms(frame, image);
        } else {
            MipavUtil.displayError("PlugIn Fantasm only runs on an image frame.");
        }
        return;
        
    }
}
