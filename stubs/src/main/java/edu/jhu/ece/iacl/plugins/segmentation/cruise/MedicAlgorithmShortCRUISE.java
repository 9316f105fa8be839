// Plain stand-in for the short CRUISE research algorithm (run by PlugInShortCRUISE): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.segmentation.cruise;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmShortCRUISE extends MedicAlgorithmStandIn { }
