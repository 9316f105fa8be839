/*
 * Wraps a MedicAlgorithmSPECTRE2009 instance in a JIST ProcessingApplication that also declares
 * MIPAV's PlugInGeneric. It can also run standalone through the test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.segmentation.skull_strip.MedicAlgorithmSPECTRE2009;

import gov.nih.mipav.plugins.PlugInGeneric;

/**
 * No methods are declared here beyond the constructor and main, so whatever PlugInGeneric requires
 * is inherited from ProcessingApplication.
 */
public class PlugInSPECTRE_2009 extends ProcessingApplication implements PlugInGeneric{
	public static final String[] CATEGORY = {"TOADS-CRUISE","Segmentation"};

	public PlugInSPECTRE_2009() {
		super(new MedicAlgorithmSPECTRE2009());

	}

	/**
	 * The harness is built from the arguments, then invokes a new application.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInSPECTRE_2009();
		jh.invoke(app);
	}
}
