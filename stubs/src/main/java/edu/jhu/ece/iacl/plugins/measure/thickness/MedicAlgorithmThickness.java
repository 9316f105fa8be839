// Plain stand-in for the cortical thickness research algorithm (run by PlugInThickness): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.measure.thickness;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmThickness extends MedicAlgorithmStandIn { }
