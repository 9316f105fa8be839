package edu.jhu.pami.spring2009;

import Jama.Matrix;

import edu.jhu.ece.iacl.jist.pipeline.AlgorithmInformation;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamBoolean;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamFloat;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamInteger;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamMatrix;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataMipav;
import gov.nih.mipav.model.structures.ModelImage;
import gov.nih.mipav.model.structures.ModelStorageBase;

/**
 * Pipeline algorithm that simulates the noise-free diffusion-weighted signal of a tensor D:
 * S = Sref * exp(-b * g^T D g) for each of the first gSize gradient columns g of the 3 x n matrix g,
 * in every voxel of a dimX x dimY x dimZ volume (one component per gradient). sigma, the noise
 * level, and gUsed are kept with the inputs; the noise-free signal uses neither.
 */
public class SimFramework extends ProcessingAlgorithm {

	private ParamMatrix param_D;
	private ParamMatrix param_g;
	private ParamBoolean param_gUsed;
	private ParamInteger param_gSize;
	private ParamFloat param_b;
	private ParamInteger param_dimX;
	private ParamInteger param_dimY;
	private ParamInteger param_dimZ;
	private ParamFloat param_sigma;
	private ParamFloat param_Sref;
	public ParamVolume param_SdwNF;

	@Override
	protected void createInputParameters(ParamCollection inputParams) {
		inputParams.setCategory("PAMI");
		inputParams.setPackage("Spring2009");
		inputParams.setName("SimFramework");
		inputParams.setLabel("Simulation Framework");
		AlgorithmInformation info = getAlgorithmInformation();
		info.setDescription("Simulates the noise-free diffusion-weighted signal of a diffusion tensor.");

		inputParams.add(param_D = new ParamMatrix("D", 3, 3));
		inputParams.add(param_g = new ParamMatrix("g", 3, 1));
		inputParams.add(param_gUsed = new ParamBoolean("gUsed", true));
		inputParams.add(param_gSize = new ParamInteger("gSize", 1, Integer.MAX_VALUE, 1));
		inputParams.add(param_b = new ParamFloat("b", 0f, Float.MAX_VALUE, 1000f));
		inputParams.add(param_dimX = new ParamInteger("dimX", 1, Integer.MAX_VALUE, 1));
		inputParams.add(param_dimY = new ParamInteger("dimY", 1, Integer.MAX_VALUE, 1));
		inputParams.add(param_dimZ = new ParamInteger("dimZ", 1, Integer.MAX_VALUE, 1));
		inputParams.add(param_sigma = new ParamFloat("sigma", 0f, Float.MAX_VALUE, 0f));
		inputParams.add(param_Sref = new ParamFloat("Sref", 0f, Float.MAX_VALUE, 1f));
	}

	@Override
	protected void createOutputParameters(ParamCollection outputParams) {
		outputParams.add(param_SdwNF = new ParamVolume("SdwNF"));
	}

	/** Takes the values of the given parameters as this algorithm's inputs. */
	public void setInputParameters(ParamMatrix D, ParamMatrix g, ParamBoolean gUsed, ParamInteger gSize,
			ParamFloat b, ParamInteger dimX, ParamInteger dimY, ParamInteger dimZ, ParamFloat sigma, ParamFloat Sref) {
		param_D.setValue(D.getValue());
		param_g.setValue(g.getValue());
		param_gUsed.setValue(gUsed.getValue());
		param_gSize.setValue(gSize.getValue());
		param_b.setValue(b.getValue());
		param_dimX.setValue(dimX.getValue());
		param_dimY.setValue(dimY.getValue());
		param_dimZ.setValue(dimZ.getValue());
		param_sigma.setValue(sigma.getValue());
		param_Sref.setValue(Sref.getValue());
	}

	@Override
	protected void execute(CalculationMonitor monitor) {
		execute();
	}

	/** Computes the signal volume into param_SdwNF. */
	public void execute() {
		Matrix D = param_D.getValue();
		Matrix g = param_g.getValue();
		int gSize = param_gSize.getInt();
		int dimX = param_dimX.getInt(), dimY = param_dimY.getInt(), dimZ = param_dimZ.getInt();
		double b = param_b.getDouble(), Sref = param_Sref.getDouble();

		ModelImage img = new ModelImage(ModelStorageBase.DOUBLE, new int[]{dimX, dimY, dimZ, gSize}, "SdwNF");
		ImageDataMipav out = new ImageDataMipav(img);
		for (int l = 0; l < gSize; l++) {
			Matrix gl = g.getMatrix(0, 2, l, l);
			double S = Sref * Math.exp(-b * gl.transpose().times(D).times(gl).get(0, 0));
			for (int i = 0; i < dimX; i++)
				for (int j = 0; j < dimY; j++)
					for (int k = 0; k < dimZ; k++)
						out.set(i, j, k, l, S);
		}
		param_SdwNF.setValue(out);
	}
}
