/*
 * Runs SimFramework once on a 1 x 1 x 1 volume with fixed inputs and checks the value it writes at
 * (0,0,0,0) against a known result. The test builds each parameter object, fills the two matrices,
 * passes everything in the order setInputParameters takes it, and then runs execute and reads the
 * output volume.
 */
package edu.jhu.pami.spring2009;

import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamBoolean;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamFloat;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamInteger;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamMatrix;

import java.io.File;

import junit.framework.TestCase;

public class SimFrameworkTest extends TestCase {

	public SimFrameworkTest(String name) {
		super(name);
	}
	
	public void testExecute(){
		SimFramework test = new SimFramework();
		ParamCollection inputParams	= new ParamCollection();
		inputParams.setCategory("PAMI");
		inputParams.setPackage("Spring2009");
		inputParams.setName("SimFrameworkTest");
		inputParams.setLabel("SimFrameworkTest");
		
		ParamMatrix param_D = new ParamMatrix(3,3);
		ParamMatrix param_g = new ParamMatrix(3,8);
		ParamInteger param_gSize = new ParamInteger();
		ParamBoolean param_gUsed = new ParamBoolean();
		ParamFloat param_b = new ParamFloat();
		ParamInteger param_dimX = new ParamInteger();
		ParamInteger param_dimY = new ParamInteger();
		ParamInteger param_dimZ = new ParamInteger();
		ParamFloat param_sigma = new ParamFloat();
		ParamFloat param_Sref = new ParamFloat();

		// Every entry gets the same value, so the expected result depends only on 0.1 and not on
		// which entries are combined.
		ParamMatrix D = new ParamMatrix(3,3);
		for(int i = 0; i< 3; i++)
			for(int j = 0; j < 3; j++)
				D.setValue(i,j,.1);
		
		// Eight identical columns of ones, one for each of the 8 set as the size below.
		ParamMatrix g = new ParamMatrix(3,8);
		for(int i = 0; i< 3; i++)
			for(int j = 0; j < 8; j++)
				g.setValue(i,j,1);
		
		
		param_D = D;
		param_g = g;
		param_gUsed.setValue(true);
		param_gSize.setValue(new Integer(8));
		param_b.setValue(new Integer(1));
		param_dimX.setValue(new Integer(1));
		param_dimY.setValue(new Integer(1));
		param_dimZ.setValue(new Integer(1));
		param_sigma.setValue(new Float(0f));
		param_Sref.setValue(new Float(1f));
		
		
		test.setOutputDirectory(new File(""));
		test.setInputParameters(param_D, param_g, param_gUsed, param_gSize,param_b,param_dimX, 
				param_dimY, param_dimZ, param_sigma, param_Sref);
		
		test.execute();
		
		// With all three dimensions set to 1, index (0,0,0,0) is the first value stored in the
		// output volume.
		double testoutput = test.param_SdwNF.getImageData().getDouble(0,0,0,0);
		
		// Rounds to four decimals, for example 0.40657 becomes 0.4066.
		double testcase = Math.round(testoutput * 10000.0)/10000.0;
		
		// Prints the rounded value before the assertion, so it appears even when the test fails.
		System.out.println(testcase);
		// Passes only for a value that rounds to exactly 0.4066, exp(-0.9): b is 1 and g^T D g sums
		// the nine entries of D, 0.1 each.
		assertEquals(testcase < 0.4066  || testcase > 0.4066,false);
		
	}

}
