// Plain stand-in for the CRUISE segmentation research algorithm (run by PlugInCRUISE): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.segmentation.cruise;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmCRUISE extends MedicAlgorithmStandIn { }
