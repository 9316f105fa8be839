// Shared base of the plain stand-ins for the research algorithms (MedicAlgorithm*) that the pipeline wrappers run.
package edu.jhu.ece.iacl.plugins;

import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataMipav;

/**
 * An algorithm named after its class (MedicAlgorithmCRUISE is "CRUISE") with one input volume and one
 * output volume: execute hands a copy of the input on to the output, named after the algorithm.
 */
public abstract class MedicAlgorithmStandIn extends ProcessingAlgorithm {
    private ParamVolume inputVolume, outputVolume;

    /** The class name without its "MedicAlgorithm" prefix. */
    public String getAlgorithmName() { return getClass().getSimpleName().replaceFirst("^MedicAlgorithm", ""); }

    protected void createInputParameters(ParamCollection inputParams) {
        inputParams.setName(getAlgorithmName());
        inputParams.setLabel(getAlgorithmName());
        inputParams.add(inputVolume = new ParamVolume("Input Volume"));
    }

    protected void createOutputParameters(ParamCollection outputParams) {
        outputParams.add(outputVolume = new ParamVolume("Output Volume"));
    }

    protected void execute(CalculationMonitor monitor) {
        ImageData out = new ImageDataMipav(inputVolume.getValue());
        out.setName(getAlgorithmName());
        outputVolume.setValue(out);
    }
}
