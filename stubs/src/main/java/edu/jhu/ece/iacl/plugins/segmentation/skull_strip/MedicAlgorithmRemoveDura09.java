// Plain stand-in for the dura removal (2009) research algorithm (run by PlugInRemoveDura09): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.segmentation.skull_strip;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmRemoveDura09 extends MedicAlgorithmStandIn { }
