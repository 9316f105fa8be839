// Stand-in for the image viewer's script-recording parameters: keeps the parameters and images it is
// given (there is no script recorder or runner here).
package gov.nih.mipav.view.dialogs;

import gov.nih.mipav.model.scripting.parameters.ParameterTable;
import gov.nih.mipav.model.structures.ModelImage;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmParameters {

    /** Result images handed to the script runner. */
    private static final List<ModelImage> runnerImages = new ArrayList<ModelImage>();

    private final ParameterTable params = new ParameterTable();

    private final List<ModelImage> inputImages = new ArrayList<ModelImage>();

    private final List<ModelImage> recordedImages = new ArrayList<ModelImage>();

    public static synchronized void storeImageInRunner(ModelImage image) {
        runnerImages.add(image);
    }

    public ParameterTable getParams() {
        return params;
    }

    public void storeInputImage(ModelImage image) {
        inputImages.add(image);
    }

    /** @param  index  1-based position among the stored input images */
    public ModelImage retrieveInputImage(int index) {
        return inputImages.get(index - 1);
    }

    public void storeImageInRecorder(ModelImage image) {
        recordedImages.add(image);
    }
}
