/*
 * Wraps a MedicAlgorithmToads08 instance in a JIST ProcessingApplication that also declares
 * MIPAV's PlugInGeneric. It can also run standalone through the test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.classification.MedicAlgorithmToads08;

import gov.nih.mipav.plugins.PlugInGeneric;

/**
 * Whatever PlugInGeneric requires is inherited from ProcessingApplication, since only the
 * constructor and main are declared here.
 */
public class PlugInTOADS_2008  extends ProcessingApplication implements PlugInGeneric{
	public static final String[] CATEGORY = {"TOADS-CRUISE","Segmentation"};

	public PlugInTOADS_2008() {
		super(new MedicAlgorithmToads08());

	}

	/**
	 * The harness is built from the arguments, then invokes a new application.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInTOADS_2008();
		jh.invoke(app);
	}

}
