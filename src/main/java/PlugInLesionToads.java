/*
 * Wraps a MedicAlgorithmLesionToads instance in a JIST ProcessingApplication and lets it run
 * standalone through the MIPAV test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.classification.MedicAlgorithmLesionToads;

public class PlugInLesionToads  extends ProcessingApplication{
	public static final String[] CATEGORY = {"TOADS-CRUISE","Segmentation"};

	public PlugInLesionToads() {
		super(new MedicAlgorithmLesionToads());

	}

	/**
	 * The harness is built from the command-line arguments first, then given a new application to
	 * invoke.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInLesionToads();
		jh.invoke(app);
	}

}
