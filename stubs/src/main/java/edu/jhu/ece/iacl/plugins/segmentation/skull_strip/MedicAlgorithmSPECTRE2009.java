// Plain stand-in for the SPECTRE 2009 skull stripping research algorithm (run by PlugInSPECTRE_2009): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.segmentation.skull_strip;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmSPECTRE2009 extends MedicAlgorithmStandIn { }
