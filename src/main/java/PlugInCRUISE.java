/*
 * Wraps a MedicAlgorithmCRUISE instance in a JIST ProcessingApplication and lets it run standalone
 * through the MIPAV test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.segmentation.cruise.MedicAlgorithmCRUISE;

public class PlugInCRUISE  extends ProcessingApplication{
	public static final String[] CATEGORY = {"TOADS-CRUISE","Segmentation"};

	public PlugInCRUISE() {
		super(new MedicAlgorithmCRUISE());
	}

	/**
	 * The harness is built from the command-line arguments first, then given a new application to
	 * invoke.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInCRUISE();
		jh.invoke(app);
	}

}
