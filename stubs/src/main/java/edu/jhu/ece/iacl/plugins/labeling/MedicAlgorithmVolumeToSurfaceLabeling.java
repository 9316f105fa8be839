// Plain stand-in for the volume-to-surface labelling research algorithm (run by PlugInVolumeLabelsToSurface): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.labeling;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmVolumeToSurfaceLabeling extends MedicAlgorithmStandIn { }
