// Plain stand-in for the segmentation statistics research algorithm (run by PlugInSegmentationStatistics): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.measure.statistics;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmSegmentationStatistics extends MedicAlgorithmStandIn { }
