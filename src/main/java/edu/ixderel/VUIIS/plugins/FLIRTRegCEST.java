/*
 * Registers every frame of a 4-D CEST volume with FLIRT and outputs a registered 4-D float volume.
 * The fields are created in createInputParameters and createOutputParameters and then read by the
 * inner AlgorithmWrapper, so the parameters must exist before execute runs. The wrapper first
 * flattens each voxel's frame values, pulling outliers toward that voxel's median and recording
 * the applied factor in a change volume. It then registers each flattened frame against either the
 * anatomy or the previously registered frame. Finally it divides by the change factors to restore
 * intensities.
 */
package edu.ixderel.VUIIS.plugins;

import edu.jhu.ece.iacl.jist.pipeline.AbstractCalculation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmInformation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmRuntimeException;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.DevelopmentStatus;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamOption;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataFloat;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;
import edu.jhu.ece.iacl.jist.utility.JistLogger;
import edu.jhu.ece.iacl.plugins.registration.MedicAlgorithmFLIRT;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

public class FLIRTRegCEST extends ProcessingAlgorithm{
	
	/** The CEST image to be registered [rows,columns,slices,offsets]. */
	private ParamVolume			CESTvol;
	/** The anatomical image used to register [rows,columns,slices]. */
	private ParamVolume			anatVol;
	/**
	 * Index 0 is "All to Anatomical" and index 1 is "First to Anatomical"; the wrapper only tests
	 * for index 0.
	 */
	private ParamOption			regType;
	/** The registered CEST Image. */
	private ParamVolume 		RegVol;
    
    /**
     * revnum strips the keyword, the dollar signs and the spaces, so "$Revision: 1.3 $" becomes
     * "1.3".
     */
    private static final String cvsversion = "$Revision: 1.3 $";
    /** The svnversion revision num. */
    private static final String revnum = cvsversion.replace("Revision: ","").replace("$", "").replace(" ", "");

    /** The plugin short description field. */
    private static final String shortDescription = "FLIRT Registration for CEST Volumes";
    /** The plugin long description field. */
    private static final String longDescription = "\nInput 1: 4-D CEST Volume (x,y,z,t):  [rows,columns,slices,offset frequencies] \n"+
    											  "Input 2: 3-D Anatomical Volume (x,y,z): [rows,columns,slices]\n"+
    											  "Output 1: 4-D Registered CEST Volume (x,y,z,t):  [rows,columns,slices,offset frequencies]\n"+
											      "Output 2: Execution Time [sec]; \n"+
											      "\tThe time to run the algorithm.";

    @Override
	protected void createInputParameters(ParamCollection inputParams) {    	
        inputParams.setPackage("VUIIS");
        inputParams.setCategory("Registration");
        inputParams.setLabel("CEST FLIRT Registration");
        inputParams.setName("CEST FLIRT Registration");
                
        final AlgorithmInformation info=getAlgorithmInformation();
        info.add(new AlgorithmInformation.AlgorithmAuthor("Jane Doe", "jane.doe@lab.example",""));
        info.setAffiliation("Example University");
        info.setDescription(shortDescription+longDescription);
        info.setLongDescription(shortDescription+longDescription);
        info.add(new AlgorithmInformation.Citation(""));
        info.setVersion(revnum);
        info.setEditable(false);
        info.setStatus(DevelopmentStatus.BETA);
        
		inputParams.add(CESTvol = new ParamVolume("CEST Volume (4D)",null,-1,-1,-1,-1));		
		inputParams.add(anatVol = new ParamVolume("Anatomical Volume (3D)",null,-1,-1,-1,1));
		// With no anatomy, anat stays null and slices2 stays 0, and every frame after the first
		// chains to the previously registered frame.
		anatVol.setMandatory(false);
		
		String[] options = new String[] {"All to Anatomical","First to Anatomical"};
		inputParams.add(regType = new ParamOption("Registration Type",options));
	}
	@Override
	protected void createOutputParameters(ParamCollection outputParams) {						
    	outputParams.add(RegVol = new ParamVolume("Registered CEST Volume (4D)",VoxelType.FLOAT,-1,-1,-1,-1));
	}
	@Override
	protected void execute(CalculationMonitor monitor)
			throws AlgorithmRuntimeException {
		// The work runs inside the wrapper so the monitor can follow its setLabel, setTotalUnits
		// and setCompletedUnits calls.
		AlgorithmWrapper calc = new AlgorithmWrapper();
		monitor.observe(calc);
		calc.execute(this);
	}
	
	protected class AlgorithmWrapper extends AbstractCalculation {
		protected void execute(ProcessingAlgorithm algorithm) {
			
			setLabel("PARSING INPUTS");
			
			JistLogger.logOutput(2, "PLUGIN STARTED");
			
			JistLogger.logOutput(2, "PARSING INPUT DATA");
			setLabel("PARSING INPUTS");
			
			int rows;
			int cols;
			int slices;
			int comps;		
			
			// The CEST dimensions size every allocation below, and an anatomy must match them
			// exactly in rows, columns and slices.
			ImageData cestInfo = CESTvol.getImageData();
			
			rows = cestInfo.getRows();
			cols = cestInfo.getCols();
			slices = cestInfo.getSlices();
			comps = cestInfo.getComponents();
			
			ImageData anat = null;
			int rows2 = 0;
			int cols2 = 0;
			int slices2 = 0;
			if(anatVol.getImageData() != null){
				anat = new ImageDataFloat(anatVol.getImageData());
				rows2 = anat.getRows();
				cols2 = anat.getCols();
				slices2 = anat.getSlices();					
				
				JistLogger.logOutput(3, "ANAT VOLUMES ADDED");
				if(rows != rows2 || cols != cols2 || slices != slices2){
					JistLogger.logError(0, "Image and anat Volume Sizes do not match. Aborting.");
					// Returning here leaves RegVol unset, so no output volume is produced.
					return;
				}
			}
			
			JistLogger.logOutput(2, "ALLOCATING MEMORY");
			// flat holds the flattened values and change holds the factor applied to each voxel
			// and frame; RegistrationOutput receives FLIRT's result per frame, and flatOut
			// receives the restored output.
			ImageData flat = new ImageDataFloat(rows,cols,slices,comps);
			ImageData change = new ImageDataFloat(rows,cols,slices,comps);
			ImageData RegistrationOutput = new ImageDataFloat(rows,cols,slices,comps);
			ImageData flatOut = new ImageDataFloat(rows,cols,slices,comps);
			
			
			/*
			 * Remove the Change (Y) Map to Flatten the Image
			 */
			JistLogger.logOutput(2, "FLATTENING IMAGE");
			setLabel("FLATTEN IMAGE");
			setTotalUnits(rows);
			
			double[] totalAnat = new double[slices2]; 
			double[] totalCEST = new double[slices];
			double[] anatMean = new double[slices2];
			double[] cestMean = new double[slices];
			double[] scale = new double[slices];
			// Slices without anatomical data keep a scale of 1.
			Arrays.fill(scale, 1);
			
			// The central window runs from rows/4 up to 3*rows/4 in both directions, bounded by
			// rows for columns as well; for example, rows 64 gives indices 16 to 47.
			int corners = rows/4;
			double counter = 0;
			
			// Per-slice ratio of anatomical to CEST mean intensity over the central region. Without
			// an anatomy slices2 is 0, so every ratio stays 1.
			for(int k = 0; k < slices2; k++){
				for(int i = corners; i < 3*corners; i++){
					for(int j = corners; j < 3*corners; j++){
						totalAnat[k] = anat.getDouble(i,j,k)+totalAnat[k];
						// The CEST volume is sampled at frame 1 only, so with an anatomy it needs
						// at least two frames.
						totalCEST[k] = cestInfo.getDouble(i,j,k,1)+totalCEST[k];
						counter++;
					}
				}		
				anatMean[k] = totalAnat[k]/counter;
				cestMean[k] = totalCEST[k]/counter;
				// The same counter divides both totals, so scale[k] equals
				// totalAnat[k]/totalCEST[k]; for example, 5000/2500 gives 2.
				scale[k] = anatMean[k]/cestMean[k];
			}
				
			for(int i = 0; i < rows; i++){
				setCompletedUnits(i);
	            
				for(int j = 0; j < cols; j++){
					for(int k = 0; k < slices; k++){
						
						// v is sorted to find the median, while v2 keeps the frames in their
						// original order for the per-frame pass.
						Vector v = new Vector();
						double[] v2 = new double[comps];
						for(int l = 0; l < comps; l++){
							v.add(cestInfo.getDouble(i,j,k,l));
							v2[l] = cestInfo.getDouble(i,j,k,l);
						}
						double median = 0;
						// For an odd count of 5 the median is sorted index 2; for an even count of
						// 4 it is the mean of indices 1 and 2.
						Collections.sort(v);
						if(v.size()%2 ==1)
							median = (Double) v.get((v.size()+1)/2-1);
						else
							median = ((Double) v.get(v.size()/2-1) + (Double) v.get(v.size()/2))/2;			
						
						
						for(int l = 0; l < comps; l++){
							if(v2[l]!=0 && median!=0){
								// With median 100 and value 150, cScale1 is about 0.667. With
								// scale 2, flat is 200 and change is 1.333, and the restore step's
								// 200/1.333 gives back 150.
								if(v2[l] > 1.25*median || v2[l] < .75*median){
									double cScale1 = median/v2[l];
									double cScale = cScale1*scale[k];
									double changeout = cScale;
									double flatout = v2[l]*cScale;
									flat.set(i,j,k,l,flatout);
									change.set(i,j,k,l,changeout);
								}else{							
									double changeout = 1;
									double flatout = v2[l];
									flat.set(i,j,k,l,flatout);
									change.set(i,j,k,l,changeout);
								}
							}else{
								// A zero value or a zero median skips scaling, which avoids
								// dividing by zero in cScale1, and records a factor of 1.
								flat.set(i,j,k,l,v2[l]);
								change.set(i,j,k,l,1);
							}
						}
						
					}
				}
			}
			
			JistLogger.logOutput(2, "FLIRT REGISTRATION");
			setLabel("FLIRT CALC");
			setTotalUnits(comps);
			// Frames run in ascending order, which the previous-frame chaining below depends on.
			for(int i = 0; i < comps; i++){
				JistLogger.logOutput(2, "FLIRT: "+i);
				setCompletedUnits(i);
				
				// Without an anatomical volume, frame 0 is copied flattened and
				// unregistered.
				if(i == 0 && anatVol.getImageData() == null){
					for(int j = 0; j < rows; j++){
						for(int k = 0; k < cols; k++){
							for(int l = 0; l < slices; l++){
								// Only frame 0 is filled here, and frame 1 then uses it as its
								// target.
								RegistrationOutput.set(j,k,l,0,flat.getFloat(j,k,l,0));							
							}
						}
					}					
				}else{	
					// Target and source are 3-D single-frame copies that share the CEST header,
					// with names tagged by frame index.
					ImageData template = new ImageDataFloat(rows,cols,slices);
					template.setHeader(cestInfo.getHeader());
					template.setName(cestInfo.getName()+"_"+i+"_target");
					
					ImageData source = new ImageDataFloat(rows,cols,slices);
					source.setHeader(cestInfo.getHeader());
					source.setName(cestInfo.getName()+"_"+i+"_source");
					
					for(int j = 0; j < rows; j++){
						for(int k = 0; k < cols; k++){
							for(int l = 0; l < slices; l++){
								// "All to Anatomical" targets every frame at the anatomy.
								// Otherwise, or without an anatomy, frame i targets registered
								// frame i-1. That chain relies on frames being processed in
								// ascending order.
								if(regType.getIndex() == 0 && anat != null){
									template.set(j,k,l,anat.getFloat(j,k,l));
								}else{
									if(i == 0){
										// This branch is reached only when an anatomy exists,
										// because frame 0 without one took the earlier branch.
										template.set(j,k,l,anat.getFloat(j,k,l));
									}else{
										template.set(j,k,l,RegistrationOutput.getFloat(j,k,l,i-1));	
									}
								}
								// The source is always the flattened frame i, never the raw one.
								source.set(j,k,l,flat.getFloat(j,k,l,i));
							}
						}
					}
										
					// Each frame gets its own directory under the plugin's output directory,
					// removed once the result is copied.
					File outputDir = new File(FLIRTRegCEST.this.getOutputDirectory() + "/flirt_"+i);
					outputDir.mkdir();
					MedicAlgorithmFLIRT flirt = new MedicAlgorithmFLIRT();
					flirt.target.setValue(template);
					flirt.source.setValue(source);
					// The dof and costFunction values 2 and 3 are set on the FLIRT parameters; the
					// result is read from flirt.registered as soon as run() returns.
					flirt.dof.setValue(2);
					flirt.costFunction.setValue(3);
					flirt.run();
					ImageData regImage = flirt.registered.getImageData();
					
					for(int j = 0; j < rows; j++){
						for(int k = 0; k < cols; k++){
							for(int l = 0; l < slices; l++){
								// The result is stored as frame i so that, in chaining mode, frame
								// i+1 can use it as its target.
								RegistrationOutput.set(j,k,l,i,regImage.getFloat(j,k,l));
							}
						}
					}
					
					outputDir.delete();
	
					// FLIRT's parameter volumes are released before the next frame, so memory does
					// not accumulate across many frames.
					flirt.finalize();
					flirt.target.dispose();
					flirt.source.dispose();
					flirt.registered.dispose();
					
					template = null;
					source = null;
					regImage = null;
					flirt = null;
				}
				
			}
			
			
			/*
			 * Restore Image
			 */
			JistLogger.logOutput(2, "RESTORING IMAGE");
			setTotalUnits(rows);
			for(int i = 0; i < rows; i++){
				setCompletedUnits(i);
	            
				for(int j = 0; j < cols; j++){
					for(int k = 0; k < slices; k++){
						for(int l = 0; l < comps; l++){
							// Dividing by the recorded factor undoes the flattening, and NaN or
							// infinite results are written as 0 instead of propagating.
							Double newVal = (double) (RegistrationOutput.getFloat(i,j,k,l)/change.getFloat(i,j,k,l));
							if(newVal.isInfinite() || newVal.isNaN()){
								newVal = 0.0;
							}
							flatOut.set(i,j,k,l,newVal);
						}
					}
				}
			}
			
			JistLogger.logOutput(2, "SETTING UP EXPORTS");
			
			flatOut.setName(cestInfo.getName() + "_flirt");
			// The output keeps the CEST header and takes the CEST name with an "_flirt" suffix.
			flatOut.setHeader(cestInfo.getHeader());
			RegVol.setValue(flatOut);

			
			JistLogger.logOutput(2, "FINISHED");
		}
	}

}
