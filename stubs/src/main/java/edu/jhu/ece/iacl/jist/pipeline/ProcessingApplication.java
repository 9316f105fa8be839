// Stand-in for the pipeline host's ProcessingApplication: runs one algorithm as a host plug-in.
package edu.jhu.ece.iacl.jist.pipeline;

import gov.nih.mipav.plugins.PlugInGeneric;

public class ProcessingApplication implements PlugInGeneric {
    private final ProcessingAlgorithm algorithm;

    public ProcessingApplication(ProcessingAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public ProcessingAlgorithm getAlgorithm() { return algorithm; }

    /** Runs the algorithm with the inputs it holds. */
    public void run() {
        algorithm.run();
    }
}
