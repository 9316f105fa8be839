// Plain stand-in for the topology correction research algorithm (run by PlugInTopologyCorrection): hands its input volume on as its output.
package edu.jhu.ece.iacl.plugins.topology;

import edu.jhu.ece.iacl.plugins.MedicAlgorithmStandIn;

public class MedicAlgorithmTopologyCorrection extends MedicAlgorithmStandIn { }
