// Plain stand-in for the TOADS 2008 segmentation research algorithm (run by PlugInTOADS_2008): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.classification;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmToads08 extends MedicAlgorithmStandIn { }
