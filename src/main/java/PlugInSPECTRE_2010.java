/*
 * Wraps a MedicAlgorithmSPECTRE2010 instance in a JIST ProcessingApplication that also declares
 * MIPAV's PlugInGeneric. It can also run standalone through the test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.segmentation.skull_strip.MedicAlgorithmSPECTRE2010;

import gov.nih.mipav.plugins.PlugInGeneric;

/**
 * No methods are declared here beyond the constructor and main, so whatever PlugInGeneric requires
 * is inherited from ProcessingApplication.
 */
public class PlugInSPECTRE_2010  extends ProcessingApplication implements PlugInGeneric{
	public static final String[] CATEGORY = {"TOADS-CRUISE","Segmentation"};

	public PlugInSPECTRE_2010() {
		super(new MedicAlgorithmSPECTRE2010());

	}

	/**
	 * The harness is built from the arguments, then invokes a new application.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInSPECTRE_2010();
		jh.invoke(app);
	}
}
