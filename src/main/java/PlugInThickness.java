/*
 * Wraps a MedicAlgorithmThickness instance in a JIST ProcessingApplication and lets it run
 * standalone through the MIPAV test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.measure.thickness.MedicAlgorithmThickness;

public class PlugInThickness  extends ProcessingApplication{
	public static final String[] CATEGORY = {"TOADS-CRUISE","Miscellaneous"};

	public PlugInThickness() {
		super(new MedicAlgorithmThickness());

	}

	/**
	 * The harness is built from the command-line arguments first, then given a new application to
	 * invoke.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInThickness();
		jh.invoke(app);
	}

}
