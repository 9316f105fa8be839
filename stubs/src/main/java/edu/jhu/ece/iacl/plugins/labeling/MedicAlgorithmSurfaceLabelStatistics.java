// Plain stand-in for the surface label statistics research algorithm (run by PlugInSurfaceLabelStatistics): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.labeling;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmSurfaceLabelStatistics extends MedicAlgorithmStandIn { }
