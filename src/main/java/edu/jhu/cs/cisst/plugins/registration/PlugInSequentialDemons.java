/*
 * Registers each neighbouring pair in a time series of volumes with the MIPAV demons algorithm and
 * writes a registered volume and a deformation field for each pair. execute reads the file list
 * and loads two volumes per step. The direction option decides which of the two is moved. A single
 * DemonsWrapper, observed once by the monitor, runs every pair and appends its two outputs to the
 * output collections. Those outputs are passed to writeAndFreeNow before the next pair is read.
 * AlgorithmDemonsLiteWrapper forwards per-pair progress and status to that wrapper.
 */
package edu.jhu.cs.cisst.plugins.registration;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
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
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolumeCollection;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataMipavWrapper;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;

import gov.nih.mipav.model.algorithms.registration.AlgorithmDemonsLite;
import gov.nih.mipav.model.structures.ModelImage;

import java.io.File;
import java.util.List;

public class PlugInSequentialDemons extends ProcessingAlgorithm {

    //parameters
    protected ParamDouble smoothingKernelParam;
    protected ParamDouble stepScaleParam;
    protected ParamInteger pyramidLevelParam;
    protected ParamInteger iterationsParam;
    protected ParamOption regularizationParam;

    /**
     * The input is a collection of files, read one pair at a time in execute rather than all at
     * once.
     */
    protected ParamVolumeCollection imagesParam;
    protected ParamVolumeCollection registeredImageParam;
    protected ParamVolumeCollection deformImageParam;
    /**
     * Index 0 (Forward) moves each image onto the next one; index 1 (Backward) moves each later
     * image onto the one before it.
     */
    protected ParamOption regDirectionParam;

    @Override
    protected void createInputParameters(ParamCollection inputParams) {
        inputParams.add(imagesParam = new ParamVolumeCollection("Image Time Series"));

        inputParams.add(smoothingKernelParam = new ParamDouble("Smoothing Kernel Size", 0, 10000, 2.0));
        inputParams.add(stepScaleParam = new ParamDouble("Step Scale", 0, 100000, 1.0));
        // Same bounds as the single-pair plugin: pyramid levels start at 1, and iterations,
        // smoothing and step scale may be 0.
        inputParams.add(pyramidLevelParam = new ParamInteger("Pyramid Levels", 1, 100000, 4));
        inputParams.add(iterationsParam = new ParamInteger("Iterations", 0, 1000000000, 20));

        inputParams.add(regularizationParam = new ParamOption("Regularization", new String[]{"diffusion-like", "fluid-like"}));
        inputParams.add(regDirectionParam = new ParamOption("Registration Direction", new String[]{"Forward", "Backward"}));

        inputParams.setName("sequential_demons");
        inputParams.setLabel("Sequential Demons Registration");
        inputParams.setCategory("Registration");
        inputParams.setPackage("CISST");

        AlgorithmInformation info = getAlgorithmInformation();
        info.setVersion("1.0");
        info.setStatus(DevelopmentStatus.Release);
    }

    @Override
    protected void createOutputParameters(ParamCollection outputParams) {

        outputParams.add(registeredImageParam = new ParamVolumeCollection("Registered Images"));
        // Loading and saving on validate is turned off for both collections, and execute writes
        // each pair's outputs itself through writeAndFreeNow.
        registeredImageParam.setLoadAndSaveOnValidate(false);
        outputParams.add(deformImageParam = new ParamVolumeCollection("Deformation Fields", VoxelType.FLOAT, -1, -1, -1, 3));
        deformImageParam.setLoadAndSaveOnValidate(false);
    }

    @Override
    protected void execute(CalculationMonitor monitor) throws AlgorithmRuntimeException {

        //get file list
        List<File> imageList = imagesParam.getFileList();

        // One wrapper serves every pair, so the monitor is attached once, and its progress
        // restarts at 100 total units for each pair.
        DemonsWrapper dw = new DemonsWrapper();
        monitor.observe(dw);

        ImageDataReaderWriter readerWriter = ImageDataReaderWriter.getInstance();

        // With N files both loops run N-1 times; with 0 or 1 files they do nothing. For files A,
        // B, C, Forward registers A to B and B to C, while Backward registers B to A and C to B.
        if (regDirectionParam.getIndex() == 0) {
            // forward registration
            for (int i = 0; i < imageList.size() - 1; i++) {
                ImageData image = readerWriter.read(imageList.get(i));
                ImageData baseImage = readerWriter.read(imageList.get(i + 1));

                // Appends one registered image and one deformation field to the output
                // collections, named after the moving image.
                dw.execute(image, baseImage);

                // Called on every pass, right after that pair's outputs are added and before the
                // next pair is read.
                registeredImageParam.writeAndFreeNow(this);
                deformImageParam.writeAndFreeNow(this);

                // Both loaded volumes are disposed on each pass, so at most one pair of inputs is
                // held at a time.
                image.dispose();
                baseImage.dispose();
                System.gc();
            }
        } else {
            // backward registration
            for (int i = 0; i < imageList.size() - 1; i++) {
                // The roles are swapped here: the later file is the moving image and the earlier
                // file is the reference.
                ImageData image = readerWriter.read(imageList.get(i + 1));
                ImageData baseImage = readerWriter.read(imageList.get(i));

                dw.execute(image, baseImage);

                registeredImageParam.writeAndFreeNow(this);
                deformImageParam.writeAndFreeNow(this);

                image.dispose();
                baseImage.dispose();
                System.gc();
            }
        }
    }

    protected class DemonsWrapper extends AbstractCalculation {

        public DemonsWrapper() {
            this.setLabel("Demons Registration");
        }

        /**
         * The image argument is the moving (floating) volume and baseImage the reference; the
         * registration parameters are read again on each call.
         */
        public void execute(ImageData image, ImageData baseImage) {

            // Copies are used for the algorithm and disposed at the end of the call; the caller
            // still disposes the original ImageData objects.
            ModelImage source = image.getModelImageCopy();
            ModelImage target = baseImage.getModelImageCopy();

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

            // The observer is set before run, so each pair's progress reaches the same calculation
            // the monitor watches.
            dlw.setObserver(this);

            dlw.run();

            // Index 0 is stored as the registered image and index 1 as the deformation field.
            ModelImage[] results = dlw.getResultImages();

            ImageData reg_image_output = new ImageDataMipavWrapper(results[0]);
            ImageData vecfield_image_output = new ImageDataMipavWrapper(results[1]);

            // Names come from the moving image, so in Backward mode the outputs carry the name of
            // the later frame.
            reg_image_output.setName(image.getName() + "_reg");
            vecfield_image_output.setName(image.getName() + "_vecfield");

            // Appended rather than set, so each call adds one more element to each output
            // collection.
            registeredImageParam.add(reg_image_output);
            deformImageParam.add(vecfield_image_output);

            // Cleanup happens only after both results are wrapped and added to the collections.
            dlw.finalize();
            source.disposeLocal();
            target.disposeLocal();
        }
    }

    /**
     * Same progress-relaying subclass of the MIPAV demons algorithm as in the single-pair plugin.
     */
    protected static class AlgorithmDemonsLiteWrapper extends AlgorithmDemonsLite {

        public AlgorithmDemonsLiteWrapper(ModelImage floatImage, ModelImage refImage,
                int pyramidLevel, int iters, float sigma, float stepSize,
                String regularizationName, String imgSelectionGroup) {
            super(floatImage, refImage, pyramidLevel, iters, sigma, stepSize,
                    regularizationName, imgSelectionGroup);
        }
        protected AbstractCalculation observer = null;

        public void setObserver(AbstractCalculation obs) {
            this.observer = obs;
        }

        /**
         * Calls the base class (AlgorithmDemonsLite) run algorithm, reporting
         * its progress to the observer.
         */
        public void runAlgorithm() {

            // Resetting to 100 total units at the start of each pair makes the base class
            // percentage usable as completed units.
            if (observer != null) {
                observer.setTotalUnits(100);
            }
            super.runAlgorithm();

            if (observer != null) {
                observer.markCompleted();
            }



        }

        /**
         * With 100 total units, a reported per of 75 marks 75 of 100 units done for the current
         * pair.
         */
        protected void fireProgressStateChanged(int per) {
            super.fireProgressStateChanged(per);
            if (observer != null) {
                observer.setCompletedUnits(per);
            }
        }

        /**
         * The status text becomes the calculation's label, so the label shows the current stage of
         * the pair being registered.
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
