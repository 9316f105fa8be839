// Plain stand-in for the Lesion-TOADS segmentation research algorithm (run by PlugInLesionToads): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.classification;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmLesionToads extends MedicAlgorithmStandIn { }
