// Stand-in for the pipeline host's ProcessingAlgorithm: the base of every pipeline algorithm.
package edu.jhu.ece.iacl.jist.pipeline;

import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;

import java.io.File;

/**
 * An algorithm with input and output parameters. The constructor builds both collections by calling
 * createInputParameters and createOutputParameters; run() executes the algorithm synchronously.
 */
public abstract class ProcessingAlgorithm {
    private final AlgorithmInformation algorithmInformation = new AlgorithmInformation();
    protected ParamCollection inputParams = new ParamCollection();
    protected ParamCollection outputParams = new ParamCollection();
    private File outputDirectory = new File(".");

    public ProcessingAlgorithm() {
        createInputParameters(inputParams);
        createOutputParameters(outputParams);
    }

    protected abstract void createInputParameters(ParamCollection inputParams);

    protected abstract void createOutputParameters(ParamCollection outputParams);

    protected abstract void execute(CalculationMonitor monitor) throws AlgorithmRuntimeException;

    /** Runs the algorithm in the calling thread. */
    public void run() {
        execute(new CalculationMonitor());
    }

    public ParamCollection getInput() { return inputParams; }
    public ParamCollection getOutput() { return outputParams; }
    public AlgorithmInformation getAlgorithmInformation() { return algorithmInformation; }
    public File getOutputDirectory() { return outputDirectory; }
    public void setOutputDirectory(File dir) { outputDirectory = dir; }

    /** Releases what the algorithm holds; nothing here. */
    @Override
    public void finalize() { }
}
