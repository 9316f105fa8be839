// Plain stand-in for the longitudinal CRUISE research algorithm (run by PlugInLongCRUISE): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.segmentation.cruise;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmLongCRUISE extends MedicAlgorithmStandIn { }
