// Plain stand-in for the surface converter research algorithm (run by PlugInSurfaceConverter): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.utilities.file;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmSurfaceConverter extends MedicAlgorithmStandIn { }
