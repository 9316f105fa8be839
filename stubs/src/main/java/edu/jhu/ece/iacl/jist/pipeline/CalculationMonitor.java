// Stand-in for the pipeline host's CalculationMonitor: follows the calculations of a running algorithm.
package edu.jhu.ece.iacl.jist.pipeline;

import edu.jhu.ece.iacl.jist.utility.JistLogger;

public class CalculationMonitor {
    /** Follows the calculation: each new label is logged. */
    public void observe(AbstractCalculation calculation) {
        calculation.monitor = this;
    }

    void update(AbstractCalculation calculation) {
        JistLogger.logOutput(JistLogger.INFO, calculation.getLabel());
    }
}
