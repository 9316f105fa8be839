/*
 * Registers one source volume onto one target volume with the MIPAV demons algorithm and publishes
 * the registered volume and a deformation field as outputs. The two create methods declare the
 * inputs, options and outputs. execute builds a DemonsWrapper calculation and registers it with
 * the monitor before running it. DemonsWrapper reads the parameters, runs an
 * AlgorithmDemonsLiteWrapper and stores its two result images. That algorithm subclass forwards
 * its progress percentage and status text to the wrapper, which is why setObserver must be called
 * before run.
 */
package edu.jhu.cs.cisst.plugins.registration;

import edu.jhu.ece.iacl.jist.pipeline.AbstractCalculation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmInformation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmRuntimeException;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.DevelopmentStatus;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamDouble;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamInteger;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamOption;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataMipav;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;

import gov.nih.mipav.model.algorithms.registration.AlgorithmDemonsLite;
import gov.nih.mipav.model.structures.ModelImage;

public class PlugInDemons extends ProcessingAlgorithm {

    //parameters
    protected ParamDouble smoothingKernelParam;
    protected ParamDouble stepScaleParam;
    protected ParamInteger pyramidLevelParam;
    protected ParamInteger iterationsParam;
    protected ParamOption regularizationParam;

    protected ParamVolume sourceImageParam;
    protected ParamVolume targetImageParam;
    protected ParamVolume registeredImageParam;
    protected ParamVolume deformImageParam;

    @Override
    protected void createInputParameters(ParamCollection inputParams) {
        // The source is later passed as the floating (moving) image and the target as the
        // reference image.
        inputParams.add(sourceImageParam = new ParamVolume("Source Image"));
        inputParams.add(targetImageParam = new ParamVolume("Target Image"));

        // The declared bounds limit user input: pyramid levels start at 1, while iterations,
        // smoothing and step scale may be 0.
        inputParams.add(smoothingKernelParam = new ParamDouble("Smoothing Kernel Size", 0, 10000, 2.0));
        inputParams.add(stepScaleParam = new ParamDouble("Step Scale", 0, 100000, 1.0));
        inputParams.add(pyramidLevelParam = new ParamInteger("Pyramid Levels", 1, 100000, 4));
        inputParams.add(iterationsParam = new ParamInteger("Iterations", 0, 1000000000, 20));

        // The chosen label string itself, not its index, is handed to AlgorithmDemonsLite as the
        // regularization name.
        inputParams.add(regularizationParam = new ParamOption("Regularization", new String[]{"diffusion-like", "fluid-like"}));

        inputParams.setName("demons");
        inputParams.setLabel("Demons Registration");
        inputParams.setCategory("Registration");
        inputParams.setPackage("CISST");

        AlgorithmInformation info = getAlgorithmInformation();
        info.setVersion("1.0");
        info.setStatus(DevelopmentStatus.Release);
    }

    @Override
    protected void createOutputParameters(ParamCollection outputParams) {
        outputParams.add(registeredImageParam = new ParamVolume("Registered Image"));
        // Declared as FLOAT with a final dimension of 3, matching the vector field image stored in
        // it by DemonsWrapper.
        outputParams.add(deformImageParam = new ParamVolume("Deformation Field",VoxelType.FLOAT,-1,-1,-1,3));
    }

    @Override
    protected void execute(CalculationMonitor monitor) throws AlgorithmRuntimeException {
        // The monitor observes the calculation before execute starts, so the progress reported
        // during the run reaches the pipeline.
        DemonsWrapper dw = new DemonsWrapper();
        monitor.observe(dw);
        dw.execute();
    }

    protected class DemonsWrapper extends AbstractCalculation {

        public DemonsWrapper() {
            this.setLabel("Demons Registration");
        }

        public void execute() {
            
            // Work is done on ModelImage copies, which are disposed at the end of execute once the
            // outputs have been stored.
            ModelImage source = sourceImageParam.getImageData().getModelImageCopy();
            ModelImage target = targetImageParam.getImageData().getModelImageCopy();
            
            int pyramidLevels = pyramidLevelParam.getInt();
            int iterations = iterationsParam.getInt();
            float smoothingKernelSize = smoothingKernelParam.getFloat();
            float stepScale = stepScaleParam.getFloat();
            String regularizationType = regularizationParam.getValue();
            // The image selection group is fixed and is not exposed as a parameter.
            String imageSelection = "all_images";

            AlgorithmDemonsLiteWrapper dlw = new AlgorithmDemonsLiteWrapper(
                    source, target,
                    pyramidLevels, iterations,
                    smoothingKernelSize,
                    stepScale, regularizationType, imageSelection);

            // The observer is set before run, so the total of 100 units is in place before any
            // progress is fired.
            dlw.setObserver(this);
            
            dlw.run();
            
            // Index 0 is stored as the registered image and index 1 as the deformation field.
            ModelImage[] results = dlw.getResultImages();

            ImageData reg_image_output = new ImageDataMipav(results[0]);
            ImageData vecfield_image_output = new ImageDataMipav(results[1]);

            // Output names derive from the source name; a source named "brain" yields "brain_reg"
            // and "brain_vecfield".
            reg_image_output.setName(sourceImageParam.getImageData().getName() + "_reg");
            vecfield_image_output.setName(sourceImageParam.getImageData().getName() + "_vecfield");

            registeredImageParam.setValue(reg_image_output);
            deformImageParam.setValue(vecfield_image_output);
            
            // Cleanup happens only after both results are wrapped and stored, so the outputs stay
            // usable.
            dlw.finalize();
            source.disposeLocal();
            target.disposeLocal();
        }

    }

    /**
     * Subclass of the MIPAV demons algorithm whose only addition is relaying progress to an
     * optional JIST calculation.
     */
    protected static class AlgorithmDemonsLiteWrapper extends AlgorithmDemonsLite {

        public AlgorithmDemonsLiteWrapper(ModelImage floatImage, ModelImage refImage,
                int pyramidLevel, int iters, float sigma, float stepSize,
                String regularizationName, String imgSelectionGroup) {
            super(floatImage, refImage, pyramidLevel, iters, sigma, stepSize,
                    regularizationName, imgSelectionGroup);
        }
        /**
         * While null, the algorithm runs as in the base class and reports nothing extra.
         */
        protected AbstractCalculation observer = null;

        public void setObserver(AbstractCalculation obs) {
            this.observer = obs;
        }

        /**
         * Calls the base class (AlgorithmDemonsLite) run algorithm, reporting
         * its progress to the observer.
         */
        public void runAlgorithm() {

            // Setting 100 total units lets the base class percentage be used directly as completed
            // units.
            if (observer != null) {
                observer.setTotalUnits(100);
            }
            super.runAlgorithm();

            if (observer != null) {
                observer.markCompleted();
            }



        }

        /**
         * With 100 total units, a reported per of 40 marks 40 of 100 units done, which is 40
         * percent.
         */
        protected void fireProgressStateChanged(int per) {
            super.fireProgressStateChanged(per);
            if (observer != null) {
                observer.setCompletedUnits(per);
            }
        }

        /**
         * Only the status text is shown, as the calculation's label; the name argument goes only
         * to the base class.
         */
        protected void fireProgressStateChanged(java.lang.String name,
                java.lang.String status) {
            super.fireProgressStateChanged(name, status);
            if (observer != null) {
                observer.setLabel(status);
            }
        }
    }
}
