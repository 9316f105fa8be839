/*
 * Divides one 4-D volume by another voxel by voxel and returns the quotient as a new float volume.
 * The input and output parameter fields are filled when the parameter lists are built, then read
 * when execute runs, so the create methods must run first. execute hands the work to an inner
 * AbstractCalculation that the monitor observes. That calculation takes the dimensions from the
 * first input, fills the output component by component, and copies the first input's header onto
 * the result.
 */
package edu.ixderel.VUIIS.plugins;

import edu.jhu.ece.iacl.jist.pipeline.AbstractCalculation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmInformation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmRuntimeException;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.DevelopmentStatus;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataFloat;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;
import edu.jhu.ece.iacl.jist.utility.JistLogger;

public class UnflattenImage extends  ProcessingAlgorithm{
    private ParamVolume flatVol; 
    private ParamVolume changeVol; 
    
    private ParamVolume CESTvol;

    // Identifiers 
      private static final String cvsversion = "$Revision: 1.1 $";
      /**
       * Strips "Revision: ", every "$" and every space from cvsversion, so "$Revision: 1.1 $"
       * becomes "1.1", which is set as the algorithm version.
       */
      private static final String revnum     = cvsversion.replace("Revision: ","").replace("$","").replace(" ","");
      private static final String shortDescription = "FLIRT Registration for CEST Volumes";
      private static final String longDescription = 
               "\nInput 1: 4-D CEST Volume (x,y,z,t):  [rows,columns,slices,offset frequencies] " + 
               "\nInput 2: 3-D Anatomical Volume (x,y,z): [rows,columns,slices]" + 
               "\nInput 3: List of Offset Frequencies (.txt)" + 
               "\n\tLabel the 'offset frequencies' associated with the S_0 images as 'NaN'." +
               "\nOutput 1: 4-D Registered CEST Volume (x,y,z,t):  [rows,columns,slices,offset frequencies]" + 
               "\nOutput 2: Execution Time [sec]; " + 
               "\n\tThe time to run the algorithm.";
        
    protected void createInputParameters(ParamCollection inputParams) {
        inputParams.setPackage("VUIIS");
        inputParams.setCategory("Utilities");
        inputParams.setLabel("Un-Flatten Image");
        inputParams.setName("Un-Flatten Image");
        AlgorithmInformation info = getAlgorithmInformation();
        info.add(new AlgorithmInformation.AlgorithmAuthor("Jane Doe","jane.doe@mail.example",""));
        info.setAffiliation("Example Institute");
        info.setDescription(shortDescription);
        info.setLongDescription(shortDescription + longDescription);
        info.add(new AlgorithmInformation.Citation(""));
        info.setVersion(revnum);
        info.setEditable(false);
        info.setStatus(DevelopmentStatus.BETA);
       
        inputParams.add(flatVol = new ParamVolume("Flattened CEST Volume (4D)",null,-1,-1,-1,-1));
        inputParams.add(changeVol = new ParamVolume("Flattening Changes Volume (4D)",null,-1,-1,-1,-1));
    }
    protected void createOutputParameters(ParamCollection outputParams) {
    
        // Declared as FLOAT to match the ImageDataFloat that execute builds and stores here.
        outputParams.add(CESTvol = new ParamVolume("CEST Volume (4D)", VoxelType.FLOAT, -1, -1, -1, -1));
    }   
    protected void execute(CalculationMonitor monitor) throws AlgorithmRuntimeException{       
       AlgorithmWrapper alg = new AlgorithmWrapper();
       // The wrapper is registered with the monitor before it runs, so its labels and progress
       // units are reported while it works.
       monitor.observe(alg);
       alg.execute(this);
    }

    protected class AlgorithmWrapper extends AbstractCalculation { 
        
        protected void execute(ProcessingAlgorithm caller) {
        
            // PARSE INPUTS  
            setLabel("PARSING INPUTS");
            JistLogger.logOutput(2, "PLUGIN STARTED");
            JistLogger.logOutput(2, "PARSING INPUT DATA");

            setLabel("PARSING INPUTS");
            ImageData flatImage = flatVol.getImageData();
            // All loop bounds come from the flattened volume alone; the changes volume is read
            // with the same indices, so it must be at least this size in every dimension.
            int iRows         = flatImage.getRows();
            int iCols     = flatImage.getCols();
            int iSlices        = flatImage.getSlices();
            int iComponents    = flatImage.getComponents();
            ImageData changeImage = changeVol.getImageData();
            // Reused scratch value for each voxel: first the flattened value, then the quotient.
            float c_flat;
            
            
            JistLogger.logOutput(2, "ALLOCATING MEMORY");
           

            // ALLOCATE MEMORY
            ImageData CESTImage = new ImageDataFloat(iRows,iCols,iSlices,iComponents);

            JistLogger.logOutput(2, "FLATTENING IMAGE");
            setLabel("FLATTEN IMAGE");
            // Progress counts one unit per row of x.
            setTotalUnits(iRows);

            for(int a = 0; a < iRows; a++){ // x
                // Reports a rows finished as row a starts, so progress runs from 0 to iRows - 1
                // and never reaches iRows inside the loop.
                setCompletedUnits(a);
                for(int b = 0; b < iCols; b++){ // y
                    for(int c = 0; c < iSlices; c++){ // z
                        for (int d = 0; d < iComponents; d ++){ // t

                            c_flat = flatImage.getFloat(a, b, c, d);
                            // Java float division: 200 / 0.5 gives 400. A zero divisor gives
                            // positive or negative Infinity, and 0 / 0 gives NaN. None of these
                            // throw, so they pass into the output unchanged.
                            c_flat = c_flat / changeImage.getFloat(a, b,c, d); 
                            CESTImage.set(a, b, c, d, c_flat);
                            
                        }
                    }
                }
             }

            
            
            

            // SET IMAGE PARAMETERS
            JistLogger.logOutput(2, "SETTING UP EXPORTS");
            // A flattened volume named "scan" gives an output named "scan_cest".
            CESTImage.setName(flatImage.getName() + "_cest");
     
            // The output takes the flattened input's header, so its spatial metadata matches that
            // input.
            CESTImage.setHeader(flatImage.getHeader());
             
            // EXPORT IMAGES

           
            CESTvol.setValue(CESTImage);

            // Logged after the result has been stored in the output parameter.
            JistLogger.logOutput(2, "FINISHED");

            
        }

    
    }


    

}
