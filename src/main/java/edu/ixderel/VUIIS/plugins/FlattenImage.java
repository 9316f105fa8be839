/*
 * Flattens a 4-D CEST volume voxel by voxel and normalizes each slice, producing a flattened
 * volume and a change volume. For each voxel, frame values more than 25% away from that voxel's
 * median across frames are pulled to the median. Every value is then divided by the per-slice
 * value from MSWASSRMasked.getSliceMax. The change volume holds the matching factors, so dividing
 * flat by change recovers the original intensity whenever that slice value is nonzero. execute
 * delegates to AlgorithmWrapper, which reads CESTvol and fills flatVol and changeVol.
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
import edu.ixderel.VUIIS.algorithms.MSWASSRMasked;

import java.util.Collections;
import java.util.Vector;

public class FlattenImage extends ProcessingAlgorithm{
	
	/** The CEST image to be flattened [rows,columns,slices,offsets]. */
	private ParamVolume			CESTvol;
	/** The change in the Y(missing) direction saved in a volume. */
	private ParamVolume 		changeVol;	
	/** The flattened CEST Image. */
	private ParamVolume 		flatVol;
    
    /**
     * revnum reduces "$Revision: 1.2 $" to "1.2".
     */
    private static final String cvsversion = "$Revision: 1.2 $";
    /** The svnversion revision num. */
    private static final String revnum = cvsversion.replace("Revision: ","").replace("$", "").replace(" ", "");

    /** The plugin short description field. */
    private static final String shortDescription = "FLIRT Registration for CEST Volumes";
    /** The plugin long description field. */
    private static final String longDescription = "\nInput 1: 4-D CEST Volume (x,y,z,t):  [rows,columns,slices,offset frequencies] \n"+
    											  "Input 2: 3-D Anatomical Volume (x,y,z): [rows,columns,slices]\n"+
    											  "Input 3: List of Offset Frequencies (.txt)\n"+
    											  "\tLabel the 'offset frequencies' associated with the S_0 images as 'NaN'.\n"+											  
    											  "Output 1: 4-D Registered CEST Volume (x,y,z,t):  [rows,columns,slices,offset frequencies]\n"+
											      "Output 2: Execution Time [sec]; \n"+
											      "\tThe time to run the algorithm.";

    @Override
	protected void createInputParameters(ParamCollection inputParams) {    	
        inputParams.setPackage("VUIIS");
        inputParams.setCategory("Utilities");
        inputParams.setLabel("Flatten Image");
        inputParams.setName("Flatten Image");
                
        final AlgorithmInformation info=getAlgorithmInformation();
        info.add(new AlgorithmInformation.AlgorithmAuthor("Jane Doe", "jane.doe@lab.example",""));
        info.setAffiliation("Example University");
        info.setDescription(shortDescription+longDescription);
        info.setLongDescription(shortDescription+longDescription);
        info.add(new AlgorithmInformation.Citation(""));
        info.setVersion(revnum);
        info.setEditable(false);
        info.setStatus(DevelopmentStatus.BETA);
        
		// The CEST volume is the only input parameter declared.
		inputParams.add(CESTvol = new ParamVolume("CEST Volume (4D)",null,-1,-1,-1,-1));		
	}
	@Override
	protected void createOutputParameters(ParamCollection outputParams) {						
    	outputParams.add(flatVol = new ParamVolume("Flattened CEST Volume (4D)",VoxelType.FLOAT,-1,-1,-1,-1));
    	// Both outputs are float volumes with the same shape as the input.
    	outputParams.add(changeVol = new ParamVolume("Flattening Changes Volume (4D)",VoxelType.FLOAT,-1,-1,-1,-1));
	}
	@Override
	protected void execute(CalculationMonitor monitor)
			throws AlgorithmRuntimeException {
		// The wrapper is observed so that progress labels and units reach the monitor.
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
			
			ImageData cestInfo = CESTvol.getImageData();
			
			rows = cestInfo.getRows();
			cols = cestInfo.getCols();
			slices = cestInfo.getSlices();
			comps = cestInfo.getComponents();
			
			JistLogger.logOutput(2, "ALLOCATING MEMORY");
			ImageData flat = new ImageDataFloat(rows,cols,slices,comps);
			ImageData change = new ImageDataFloat(rows,cols,slices,comps);
			
			/*
			 * Remove the Change (Y) Map to Flatten the Image
			 */
			JistLogger.logOutput(2, "FLATTENING IMAGE");
			setLabel("FLATTEN IMAGE");
			setTotalUnits(rows);
			
			MSWASSRMasked msw = new MSWASSRMasked();
			
			// One value per slice is computed before the voxel loop, and every flat and change
			// entry in slice k is divided by it.
			float[] max = new float[slices]; 
			for(int k = 0; k < slices; k++){
				max[k] = (float) msw.getSliceMax(cestInfo, k);				
			}
				
			for(int i = 0; i < rows; i++){
				setCompletedUnits(i);
	            
				for(int j = 0; j < cols; j++){
					for(int k = 0; k < slices; k++){
						
						Vector v = new Vector();
						double[] v2 = new double[comps];
						for(int l = 0; l < comps; l++){
							v.add(cestInfo.getDouble(i,j,k,l));
							v2[l] = cestInfo.getDouble(i,j,k,l);
						}
						double median = 0;
						// The median is taken from the sorted copy: the middle element for an odd
						// count, or the mean of the two middle elements for an even count.
						Collections.sort(v);
						if(v.size()%2 ==1)
							median = (Double) v.get((v.size()+1)/2-1);
						else
							median = ((Double) v.get(v.size()/2-1) + (Double) v.get(v.size()/2))/2;			
						
						
						for(int l = 0; l < comps; l++){
							if(v2[l]!=0 && median!=0){
								// With median 100, value 60 and max 200, cScale is about 1.667,
								// flat is 0.5 and change is about 0.00833, and 0.5/0.00833 gives
								// back 60.
								if(v2[l] > 1.25*median || v2[l] < .75*median){
									double cScale = median/v2[l];
									double changeout = cScale;
									double flatout = (v2[l]*cScale)/max[k];
									flat.set(i,j,k,l,flatout);
									change.set(i,j,k,l,changeout/max[k]);
								}else{							
									// In-band values are only normalized: flat is v/max and change
									// is 1/max, so their ratio is still v.
									double changeout = 1;
									double flatout = v2[l]/max[k];
									flat.set(i,j,k,l,flatout);
									change.set(i,j,k,l,changeout/max[k]);
								}
							}else{
								// A zero value or zero median skips median scaling, while keeping
								// the same flat-to-change ratio.
								flat.set(i,j,k,l,v2[l]/max[k]);
								change.set(i,j,k,l,1/max[k]);
							}
						}
						
					}
				}
			}
			
			JistLogger.logOutput(2, "SETTING UP EXPORTS");
			
			// Both outputs carry the input header and the input name with a suffix.
			flat.setName(cestInfo.getName() + "_flat");
			flat.setHeader(cestInfo.getHeader());
			flatVol.setValue(flat);
			
			change.setName(cestInfo.getName() + "_change");
			change.setHeader(cestInfo.getHeader());
			changeVol.setValue(change);

			
			JistLogger.logOutput(2, "FINISHED");
		}
	}

}
