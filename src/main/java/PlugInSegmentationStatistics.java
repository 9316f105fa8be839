/*
 * Wraps a MedicAlgorithmSegmentationStatistics instance in a JIST ProcessingApplication and lets
 * it run standalone through the MIPAV test harness.
 */
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.test.MipavTestHarness;
import edu.jhu.ece.iacl.plugins.measure.statistics.MedicAlgorithmSegmentationStatistics;

public class PlugInSegmentationStatistics extends ProcessingApplication{
	/**
	 * Unlike the segmentation wrappers, this one is filed under the "Miscellaneous" subgroup.
	 */
	public static final String[] CATEGORY = {"TOADS-CRUISE","Miscellaneous"};

	public PlugInSegmentationStatistics() {
		super(new MedicAlgorithmSegmentationStatistics());
	}

	/**
	 * The harness is built from the arguments, then invokes a new application.
	 */
	public static void main(String[] args) {
		MipavTestHarness jh=new MipavTestHarness(args);
		ProcessingApplication app=new PlugInSegmentationStatistics();
		jh.invoke(app);
	}

}
