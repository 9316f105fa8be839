/*
 * Opens the TissueSegmentation dialog in MIPAV on the given image, but only when the calling frame
 * is an image frame; otherwise it shows an error. The constructor registers a scripting location
 * before any run call. Both run overloads repeat the same check, so a change to one should be
 * mirrored in the other.
 */
import edu.sellarel.rad.medic.dialogs.JDialogTissueSegmentation;

import gov.nih.mipav.model.scripting.ScriptableActionLoader;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.plugins.PlugInAlgorithm;
import gov.nih.mipav.view.MipavUtil;
import gov.nih.mipav.view.ViewJFrameImage;

import java.awt.Frame;

/**
 * MIPAV plugin for TissueSegmentation
 */
public class PlugInTissueSegmentation implements PlugInAlgorithm {
	public static final String[] CATEGORY={"TOADS-CRUISE","Miscellaneous"};

    public PlugInTissueSegmentation() {
        // Adds this class-name prefix as a scripted-action location with MIPAV's script loader.
        ScriptableActionLoader.addScriptActionLocation("edu.sellarel.rad.medic.dialogs.JDialog");
    }
   
    public void run(Frame frame, ModelImage image) {
        // Only a ViewJFrameImage passes this check. Any other frame, including null, gets the
        // error message.
        if (frame instanceof ViewJFrameImage) {
            // The new dialog is not kept in a field, so nothing later in this class refers to it.
            new JDialogTissueSegmentation(frame, image);
        } else {
            MipavUtil.displayError("PlugIn TissueSegmentation only runs on an image frame.");
        }
        return;
    }

    public void run(Frame frame, ModelImage image, ModelImage image2) {
        
        if (frame instanceof ViewJFrameImage) {
            // Only the first image reaches the dialog; image2 is not passed on.
            new JDialogTissueSegmentation(frame, image);
        } else {
            MipavUtil.displayError("PlugIn TissueSegmentation only runs on an image frame.");
        }
        return;
        
    }
}
