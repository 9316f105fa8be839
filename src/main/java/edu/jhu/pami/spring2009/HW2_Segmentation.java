package edu.jhu.pami.spring2009;

import Jama.Matrix;

import edu.jhu.ece.iacl.jist.pipeline.AlgorithmInformation;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamBoolean;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamInteger;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamOption;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamVolume;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.ImageDataInt;

import java.util.Arrays;
import java.util.Random;

/**
 * Pipeline algorithm that labels each voxel of the input volume with one of "Clusters" groups.
 * Option 0 runs k-means. Option 1 runs the same k-means and then one E-step and one M-step over a
 * Gaussian mixture, and labels each voxel with the cluster of largest weighted likelihood. Labels are
 * written out as gray levels.
 */
public class HW2_Segmentation extends ProcessingAlgorithm {

	private ParamVolume vol;
	private ParamBoolean useMask;
	private ParamVolume mask;
	private ParamOption alg;
	private ParamInteger k;
	private ParamVolume out;

	private static final String rcsid = "$Id: HW2_Segmentation.java,v 1.5 2009/04/14 04:44:18 devuser Exp $";
	private static final String cvsversion = "$Revision: 1.5 $";
	/**
	 * Strips the keyword markers from the revision tag. For example, "$Revision: 1.5 $" becomes
	 * "$1.5 $" and then "1.5 " (the trailing space stays).
	 */
	private static final String revnum = cvsversion.replace("Revision: ", "").replace("$", "");

	@Override
	protected void createInputParameters(ParamCollection inputParams) {
		inputParams.setCategory("PAMI");
		inputParams.setPackage("Spring2009");
		inputParams.setName("HW2-Segmentation");
		inputParams.setLabel("Segmentation");
		AlgorithmInformation info = getAlgorithmInformation();
		info.setWebsite("http://course.example/");
		info.add(new AlgorithmInformation.AlgorithmAuthor("Jane Doe", "jane.doe@mail.example", "http://lab.example/"));
		info.setDescription("Allows segmentation with k-means or maximum likelihood with Gaussian mixture models.");
		info.setAffiliation("Example University, Department of Example Studies");
		info.setVersion(revnum);

		inputParams.add(vol = new ParamVolume("Input Volume"));
		inputParams.add(mask = new ParamVolume("Mask"));
		inputParams.add(useMask = new ParamBoolean("Use mask", true));
		inputParams.add(alg = new ParamOption("Algorithm",new String[]{"K-Means","ML"}));
		inputParams.add(k = new ParamInteger("Clusters"));
		// Default of three clusters when the user sets nothing.
		k.setValue(new Integer(3));
	}

	@Override
	protected void createOutputParameters(ParamCollection outputParams) {
		outputParams.add(out = new ParamVolume("Output Volume"));
	}

	@Override
	protected void execute(CalculationMonitor monitor) {

		// setup
		ImageData idVol = vol.getImageData();
		ImageData idMask = mask.getImageData();
		boolean maskUsed = useMask.getValue();
		int rows = idVol.getRows();
		int cols = idVol.getCols();
		int slices = idVol.getSlices();
		int components = idVol.getComponents();
		// With the mask off, every voxel counts as masked.
		if (!maskUsed){
			int ones[][][][] = new int[rows][cols][slices][components];
			for (int i = 0; i < rows; i++){
				for (int j = 0; j < cols; j++){
					for (int k = 0; k < slices; k++){ Arrays.fill(ones[i][j][k], 1); }
				}
			}
			idMask = new ImageDataInt(ones);
		}
		float maxVal = 0f; // init
		// apply mask and find max value
		int clusters = this.k.getInt();
		int volAssign[][][][];

		for (int i = 0; i < rows; i++){
			for (int j = 0; j < cols; j++){
				for (int k = 0; k < slices; k++){
					for (int l = 0; l < components; l++){
						// The maximum is taken over the voxels whose mask value is exactly 1 when
						// the mask is enabled, over all voxels otherwise.
						if (!maskUsed || idMask.getInt(i,j,k,l) == 1){ maxVal = Math.max(maxVal, idVol.getFloat(i,j,k,l)); } 
					}
				}
			}
		}

		// init mean vector
		float meansArray[] = new float[clusters];
		Random rand = new Random();
		// Starting means are uniform in [0, maxVal). The generator is unseeded, so the labels can
		// differ from run to run on the same input.
		for (int n = 0; n < clusters; n++){ meansArray[n] = maxVal*rand.nextFloat(); };

		// init volume assignments
		volAssign = new int[rows][cols][slices][components];

		// segmentation main body
		switch (alg.getIndex()){
		case 0: // K Means Method
			System.out.println("K-Means Algorithm Running...");
			boolean stopKM[] = new boolean[clusters];
			for (int i = 0; i < clusters; i++){ stopKM[i] = false; };

			// Runs until every cluster's flag is set. Flags are only ever set, never cleared.
			while (!checkStop(stopKM)){
				// assign voxels to cluster means
				for (int i = 0; i < rows; i++){
					for (int j = 0; j < cols; j++){
						for (int k = 0; k < slices; k++){
							for (int l = 0; l < components; l++){
								// Voxels outside the mask keep their label of 0 from array creation.
								if (idMask.getInt(i,j,k,l) == 1){ volAssign[i][j][k][l] = assignMean(idVol.getFloat(i,j,k,l),meansArray); }
							}
						}
					}
				}

				// recalculate means
				for (int h = 0; h < clusters; h++){
					int counter=0;
					float sumVal=0;
					for (int i = 0; i < rows; i++){
						for (int j = 0; j < cols; j++){
							for (int k = 0; k < slices; k++){
								for (int l = 0; l < components; l++){
									if (idMask.getInt(i,j,k,l) == 1){ 
										if (h == volAssign[i][j][k][l]){
											counter += 1;
											sumVal += idVol.getFloat(i,j,k,l);											
										}
									}
								}
							}
						}
					}
					float chkVal = counter > 0 ? sumVal / counter : meansArray[h]; // a cluster with no voxels keeps its mean
					if (Math.round(meansArray[h]) == Math.round(chkVal)){
						stopKM[h] = true;
					}
					else{ meansArray[h] = chkVal; }
				}
			}

			break;
		case 1: // EM Algorithm
			// initialize with K-Means method
			System.out.println("EM Algorithm: Initializing with K-Means...");
			boolean stopEM[] = new boolean[clusters];
			for (int i = 0; i < clusters; i++){ stopEM[i] = false; };

			while (!checkStop(stopEM)){
				// assign voxels to cluster means
				for (int i = 0; i < rows; i++){
					for (int j = 0; j < cols; j++){
						for (int k = 0; k < slices; k++){
							for (int l = 0; l < components; l++){
								if (idMask.getInt(i,j,k,l) == 1){ volAssign[i][j][k][l] = assignMean(idVol.getFloat(i,j,k,l),meansArray); }
							}
						}
					}
				}

				// recalculate means
				for (int h = 0; h < clusters; h++){
					int counter=0;
					float sumVal=0;
					for (int i = 0; i < rows; i++){
						for (int j = 0; j < cols; j++){
							for (int k = 0; k < slices; k++){
								for (int l = 0; l < components; l++){
									if (idMask.getInt(i,j,k,l) == 1){ 
										if (h == volAssign[i][j][k][l]){
											counter += 1;
											sumVal += idVol.getFloat(i,j,k,l);											
										}
									}
								}
							}
						}
					}
					float chkVal = counter > 0 ? sumVal / counter : meansArray[h]; // a cluster with no voxels keeps its mean
					if (Math.round(meansArray[h]) == Math.round(chkVal)){
						stopEM[h] = true;
					}
					else{ meansArray[h] = chkVal; }
				}
			}
			// initialize weights
			float weightsArray[] = new float[clusters];
			// Replaces the array allocated above. Each weight is the share of masked voxels with
			// that label.
			weightsArray = initWeights(idMask, maskUsed, volAssign, clusters);
			System.out.println("EM Algorithm: weightsArray initialized.");

			// initialize means
			double [][] tmpMeansArray = new double[clusters][1];
			for (int i = 0; i <= clusters-1; i++){ tmpMeansArray[i][0] = meansArray[i]; };
			// Cluster means as a clusters x 1 column, the shape the Matrix helpers below expect.
			Matrix emMeans = new Matrix(tmpMeansArray);
			System.out.println("EM Algorithm: emMeans initialized.");

			// initialize covariance
			Matrix emCov[] = new Matrix[clusters];
			for (int i = 0; i <= clusters-1; i++) { emCov[i] = new Matrix(clusters,clusters); }
			emCov = initCov(idVol, idMask, maskUsed, volAssign, clusters, emMeans);
			System.out.println("EM Algorithm: emCov initialized.");
			
			// initialize probability holding vector
			float volProb[][][][][] = new float[rows][cols][slices][components][clusters];
			
			// initial EM-algorithm
			System.out.println("EM Algorithm: E-Step");
			for (int i = 0; i < rows; i++){
				for (int j = 0; j < cols; j++){
					for (int k = 0; k < slices; k++){
						for (int l = 0; l < components; l++){
							for (int c = 0; c <= clusters-1; c++){
								if (idMask.getInt(i,j,k,l) == 1){
									volProb[i][j][k][l][c] = weightsArray[c] * (float)(1/Math.sqrt(2*Math.PI*emCov[c].get(c,c))) *
										(float)Math.exp(getExpTerms(idVol.getFloat(i,j,k,l),emMeans,emCov[c],c));
									float tmpDenom = 0f;
									for (int x = 0; x <= clusters-1; x++){
										tmpDenom += (weightsArray[x] * (float)(1/Math.sqrt(2*Math.PI*emCov[x].get(x,x))) *
												(float)Math.exp(getExpTerms(idVol.getFloat(i,j,k,l),emMeans,emCov[x],x)));
									}
									volProb[i][j][k][l][c] = volProb[i][j][k][l][c]/tmpDenom;
								}
							}
						}
					}
				}
			}
			
			System.out.println("EM Algorithm: M-Step");
			// update weights
			weightsArray = upWeights(idMask, volProb, clusters);
			
			// update means
			emMeans = upMeans(idVol,idMask,volProb,clusters);
			
			// update covariance
			emCov = upCov(idVol,idMask,volProb,clusters,emMeans);

			// label each voxel with the cluster of largest weight * Gaussian likelihood (compared as logarithms)
			for (int i = 0; i < rows; i++){
				for (int j = 0; j < cols; j++){
					for (int k = 0; k < slices; k++){
						for (int l = 0; l < components; l++){
							if (idMask.getInt(i,j,k,l) == 1){
								double best = Double.NEGATIVE_INFINITY;
								for (int c = 0; c <= clusters-1; c++){
									double logLik = Math.log(weightsArray[c]) - Math.log(2*Math.PI*emCov[c].get(c,c))/2 +
										getExpTerms(idVol.getFloat(i,j,k,l),emMeans,emCov[c],c);
									if (logLik > best){ best = logLik; volAssign[i][j][k][l] = c; }
								}
							}
						}
					}
				}
			}

			break;
		default:
			break;
		}

		for (int i = 0; i < rows; i++){
			for (int j = 0; j < cols; j++){
				for (int k = 0; k < slices; k++){
					for (int l = 0; l < components; l++){
						// Spreads labels over the gray range with integer division. With 3
						// clusters, 255/4 = 63, so labels 0, 1 and 2 become 63, 126 and 189.
						// Unmasked voxels stay 0, which keeps them apart from every cluster.
						if (idMask.getInt(i,j,k,l) == 1){ volAssign[i][j][k][l] = (volAssign[i][j][k][l]+1)*(255/(clusters+1)); }
					}
				}
			}
		}

		// wrap the int assignment array in an ImageDataInt volume
		ImageDataInt tmp = new ImageDataInt(volAssign);

		// set name and set output image
		tmp.setName("Segmentation");
		this.out.setValue(tmp);

	}

	/**
	 * Returns the index of the mean closest to ptVal. sqrt(d^2) is |d|. The strict < means a tie
	 * keeps the lower index. means must hold at least one entry.
	 */
	protected int assignMean(float ptVal, float [] means){
		// assign cluster voxel to means
		float euclidean = (float)Math.sqrt(Math.pow(ptVal - means[0],2));
		int index = 0;
		for (int i = 0; i < means.length; i++){
			float tmp = (float)Math.sqrt(Math.pow(ptVal - means[i],2));
			if (tmp < euclidean){
				euclidean = tmp;
				index = i;
			}
		}
		return index;
	}

	/**
	 * True only when all flags are true. An empty array yields true.
	 */
	protected boolean checkStop(boolean [] stopFlags){
		boolean out = true;
		for (int i = 0; i < stopFlags.length; i++){
			out = out && stopFlags[i];
		}
		return out;
	}

	/**
	 * Exponent of cluster c's 1-D Gaussian: -(val - mean_c)^2 / (2 var_c), with mean_c in row c of
	 * emMeans and var_c on the diagonal of emCov.
	 */
	protected float getExpTerms(float val, Matrix emMeans, Matrix emCov, int c){
		// (x - mu_c)^2 / var_c
		double diff = val - emMeans.get(c,0);
		return (-(float)(diff*diff/emCov.get(c,c))/2);
	}

	/**
	 * Counts masked voxels per label and divides by the total, so the weights sum to 1. With no
	 * masked voxels every weight is 0/0 = NaN. Each label must be a valid index into out.
	 */
	protected float[] initWeights(ImageData inMask, boolean maskUsed, int [][][][] assignVol, int numClusters){
		// initializes weights

		float out[] = new float[numClusters]; // [0 - 1]
		int counter = 0;

		// cycle through volume and assign to weights
		for (int i = 0; i < assignVol.length; i++){
			for (int j = 0; j < assignVol[0].length; j++){
				for (int k = 0; k < assignVol[0][0].length; k++){
					for (int l = 0; l < assignVol[0][0][0].length; l++){
						if (inMask.getInt(i,j,k,l) == 1){ out[assignVol[i][j][k][l]] += 1f; counter += 1; }
					}
				}
			}
		}

		// normalize
		for (int i = 0; i <= numClusters-1; i++){
			out[i] = out[i]/((float)counter);
		}

		// return result
		return out;
	}

	/**
	 * For each cluster, the mean squared deviation of its masked voxels from that cluster's mean,
	 * placed on the diagonal of a numClusters x numClusters identity. A variance of 4 gives 4*I. A
	 * cluster with no voxels, whose weight is 0, gets I: any finite variance keeps its share of every
	 * voxel 0.
	 */
	protected Matrix[] initCov(ImageData inVol, ImageData inMask, boolean maskUsed, int [][][][] inAssign, int numClusters, Matrix inMeans){
		Matrix out[] = new Matrix[numClusters];
		for (int i = 0; i < numClusters-1; i++){
			out[i] = new Matrix(numClusters,numClusters); // i.e. covariance matrix is numClusters x numClusters
		}

		double numerator[] = new double[numClusters];
		int counts[] = new int[numClusters];

		for (int i = 0; i < inVol.getRows(); i++){
			for (int j = 0; j < inVol.getCols(); j++){
				for (int k = 0; k < inVol.getSlices(); k++){
					for (int l = 0; l < inVol.getComponents(); l++){
						for (int c = 0; c <= numClusters-1; c++){
							if (inMask.getInt(i,j,k,l) == 1 && inAssign[i][j][k][l] == c){ 
								counts[c]++;
								numerator[c]+=Math.pow(inVol.getDouble(i,j,k,l)-inMeans.get(c,0),2); 
							}
						}
					}
				}
			}
		}

		Matrix ident = new Matrix(numClusters,numClusters);
		for (int i = 0; i <= numClusters-1; i++){ ident.set(i, i, 1); };

		for (int r = 0; r <= numClusters-1; r++){

			out[r] = ident.times(counts[r] > 0 ? numerator[r]/counts[r] : 1);

		}

		return out;
	}

	protected float[] upWeights(ImageData inMask, float [][][][][] inProb, int numClusters){
		
		float out[] = new float[numClusters];
		int count = 0;
		
		for (int i = 0; i <= inProb.length-1; i++){
			for (int j = 0; j <= inProb[0].length-1; j++){
				for (int k = 0; k <= inProb[0][0].length-1; k++){
					for (int l = 0; l <= inProb[0][0][0].length-1; l++){
						for (int c = 0; c <= numClusters-1; c++){
							if (inMask.getInt(i,j,k,l) == 1){ 
								out[c] += inProb[i][j][k][l][c];
								if (c == 0){ count++; } // each masked voxel once
							}
						}
					}
				}
			}
		}
	
		// normalize
		for (int i = 0; i <= numClusters-1; i++){
			out[i] = out[i]/((float)count);
		}
		return out;
	}
	
	/**
	 * Probability-weighted mean per cluster: sum(p*x)/sum(p). For example, p = 0.5 at x = 10 and p
	 * = 1 at x = 4 give (5+4)/1.5 = 6. A cluster whose probabilities are all 0 gets NaN.
	 */
	protected Matrix upMeans(ImageData inVol, ImageData inMask, float [][][][][] inProb, int numClusters){
		// returns means in Matrix form for EM-Algorithm
		// initialize temp arrays for numerator and denominator
		float denom[] = new float[numClusters];
		float numer[] = new float[numClusters];
		Matrix out = new Matrix(numClusters,1);
		
		// cycle through volume and sum
		for (int i = 0; i <= inProb.length-1; i++){
			for (int j = 0; j <= inProb[0].length-1; j++){
				for (int k = 0; k <= inProb[0][0].length-1; k++){
					for (int l = 0; l <= inProb[0][0][0].length-1; l++){
						for (int c = 0; c <= numClusters-1; c++){
							if (inMask.getInt(i,j,k,l) == 1){ 
								denom[c] += inProb[i][j][k][l][c];
								numer[c] += inProb[i][j][k][l][c]*inVol.getFloat(i,j,k,l);
							}
						}
					}
				}
			}
		}
		
		// assign values to Matrix
		for (int i = 0; i <= numClusters-1; i++){
			out.set(i,0,numer[i]/denom[i]);
		}
		
		return out;
	}
	
	/**
	 * Probability-weighted sum of outer products of (x - means), with the voxel value copied into
	 * every row and then divided by the cluster's total probability.
	 */
	protected Matrix[] upCov(ImageData inVol, ImageData inMask, float [][][][][] inProb, int numClusters, Matrix inMeans){
		// returns covariance Matrix vector for EM-algorithm
		float denom[] = new float[numClusters];
		Matrix numer[] = new Matrix[numClusters];
		for (int i = 0; i <= numClusters-1; i++){
			numer[i] = new Matrix(numClusters,numClusters);
		}
		
		// cycle through volume and sum over voxels
		for (int i = 0; i <= inProb.length-1; i++){
			for (int j = 0; j <= inProb[0].length-1; j++){
				for (int k = 0; k <= inProb[0][0].length-1; k++){
					for (int l = 0; l <= inProb[0][0][0].length-1; l++){
						for (int c = 0; c <= numClusters-1; c++){
							if (inMask.getInt(i,j,k,l) == 1){ 
								denom[c] += inProb[i][j][k][l][c];
								Matrix tmp = new Matrix(numClusters,1);
								// Fills a full column so the subtraction matches the clusters x 1
								// shape of inMeans.
								for (int x = 0; x < numClusters; x++){ tmp.set(x,0,inVol.getFloat(i,j,k,l)); }
								tmp = tmp.minus(inMeans);
								numer[c] = numer[c].plus(tmp.times(tmp.transpose()).times(inProb[i][j][k][l][c])); 
							}
						}
					}
				}
			}
		}
		
		// normalize
		for (int i = 0; i <= numClusters-1; i++){
			numer[i] = numer[i].times(1/denom[i]);
		}
		
		return numer;
	}
	
}
