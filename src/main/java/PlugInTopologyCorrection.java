/*
 * Wraps a MedicAlgorithmTopologyCorrection instance in a JIST ProcessingApplication that also
 * declares MIPAV's PlugInGeneric. It can also run standalone through the test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.topology.MedicAlgorithmTopologyCorrection;

import gov.nih.mipav.plugins.PlugInGeneric;

/**
 * Whatever PlugInGeneric requires is inherited from ProcessingApplication, since only the
 * constructor and main are declared here.
 */
public class PlugInTopologyCorrection  extends ProcessingApplication implements PlugInGeneric{
	public static final String[] CATEGORY = {"TOADS-CRUISE","Miscellaneous"};

	public PlugInTopologyCorrection() {
		super(new MedicAlgorithmTopologyCorrection());

	}

	/**
	 * The harness is built from the arguments, then invokes a new application.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInTopologyCorrection();
		jh.invoke(app);
	}
}
