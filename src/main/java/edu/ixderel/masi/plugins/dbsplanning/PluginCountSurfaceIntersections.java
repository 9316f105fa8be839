package edu.ixderel.masi.plugins.dbsplanning;

import edu.jhu.ece.iacl.jist.pipeline.AbstractCalculation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmInformation;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmRuntimeException;
import edu.jhu.ece.iacl.jist.pipeline.CalculationMonitor;
import edu.jhu.ece.iacl.jist.pipeline.DevelopmentStatus;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamCollection;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamFloat;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamInteger;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamPointFloat;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamSurface;
import edu.jhu.ece.iacl.jist.structures.geom.EmbeddedSurface;

import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

/*
 * JIST plugin that counts, for every surface vertex inside the uncertainty
 * cone, how often the ray from the target point crosses the surface.
 */

public class PluginCountSurfaceIntersections extends ProcessingAlgorithm {

	// /////
	// /////where the input/output variables go
	// /////

	// /////input variables
	ParamSurface surfParam;

	// Points
	ParamFloat floatConeDeg;
	ParamPointFloat pointTargetR;
	ParamPointFloat pointEntryR;

	ParamPointFloat pointTargetL;
	ParamPointFloat pointEntryL;

	// /////output variables
	ParamSurface labeledSurfParam;
	ParamInteger option;

	// /////
	// // rest of file concerns plugin infrastructure
	// /////

	private static final String cvsversion = "$Revision: 1.3 $";
	/**
	 * For "$Revision: 1.3 $" this yields "1.3".
	 */
	private static final String revnum = cvsversion.replace("Revision: ", "").replace("$", "").replace(" ", "");
	private static final String shortDescription = "Determine number of hits that every ray within the uncertainty cone intersects the cortical surface.\n"+"Algorithm Version: "+revnum+"\n";	

	protected void createInputParameters(ParamCollection inputParams) {
		
		inputParams.setPackage("MASI");
		inputParams.setCategory("DBS-Planning");
		inputParams.setLabel("Count Surface Intersections");
		inputParams.setName("Count Surface Intersections");
		// The most important part:  a description for the user
		AlgorithmInformation info = getAlgorithmInformation();
		info.add(new AlgorithmInformation.AlgorithmAuthor("Jane Doe", "jane.doe@mail.example", ""));
		info.setDescription(shortDescription);

		info.setVersion(revnum);
		info.setEditable(false);
		info.setStatus(DevelopmentStatus.BETA);

		inputParams.add(pointTargetR = new ParamPointFloat("Right Target Point", new Point3f(0,0,0)));
		inputParams.add(pointEntryR = new ParamPointFloat("Right Entry Point", new Point3f(0,0,0)));
		inputParams.add(pointTargetL = new ParamPointFloat("Left Target Point", new Point3f(0,0,0)));
		inputParams.add(pointEntryL = new ParamPointFloat("Left Entry Point", new Point3f(0,0,0)));

		// Cone angle in degrees, restricted to 0..90
		inputParams.add(  floatConeDeg= new ParamFloat("Cone of Uncertainty (deg)", 0.0f,90f,0f));

		inputParams.add(  option= new ParamInteger("Type of labeled surface", 0));
		inputParams.add(  surfParam= new ParamSurface("Surface"));
	}

	protected void createOutputParameters(ParamCollection outputParams) {
		outputParams.add(  labeledSurfParam = new ParamSurface(
				"Labeled Surface"));
		
	}

	protected void execute(CalculationMonitor monitor)
			throws AlgorithmRuntimeException {

		MyAlgorithm algo = new MyAlgorithm(PluginCountSurfaceIntersections.this);

		/*
		 * Let the calculation do the monitoring, and pass it the same object
		 * that will let JIST give us userfriendly updates
		 */
		monitor.observe(algo);

		// delegate this task to the calculation object.
		algo.execute();
	}

	// /////
	// //// The calculation itself will be in a separate inner class
	// ////

	protected class MyAlgorithm extends  AbstractCalculation {

		// The algorithm holds a reference to its parent plugin.

		ProcessingAlgorithm parent;

		public MyAlgorithm(ProcessingAlgorithm p) {
			parent = p;
		}

		public static final float EPS=0.0001f;


		// Subtraction a Point by Another Point
		// minusV(Point, Point) returns a Vector
		
		public Vector3f minusV(Point3f v1, Point3f v2) {
			
			Vector3f	v	=	new Vector3f();
			
			v.x = v1.x - v2.x;
			v.y = v1.y - v2.y;
			v.z = v1.z - v2.z;
			
			return v;   	
		}
		
		public ArrayList lineParam(Point3f pt1, Point3f pt2) {

			// Create the line segment
			// Accept a line segment  pt1 and pt2 as parameter, return l = pt + vt;

			ArrayList l = new ArrayList(2);
			Vector3f v;
			v = minusV(pt2, pt1);
			// A unit direction makes the line parameter equal to the distance from pt1.
			v.normalize();
	
			l.add(0,v);  //v is the direction vector
			l.add(1,pt1);  //pt1 is the point to start with

			return l;
		}
		
		/**
		 * Returns [0] for no hit, or [1, point] when the ray meets the segment v0-v1 within 0.001
		 * per coordinate.
		 */
		public ArrayList lineIntersect(Point3f rayOrigin, Vector3f rayDir, Point3f v0, Point3f v1)
	    {
			

			ArrayList triHit = new ArrayList(2);
					
			ArrayList l = lineParam(v0, v1);
			
			float t,u,r3,r2,r1;
			Point3f p	=	(Point3f) l.get(1); 	
			Vector3f v	=	(Vector3f) l.get(0); 
			
			// t and u are the parameters of the closest points of the ray and the line (both
			// directions are unit vectors). For parallel lines the denominator is zero or nearly so,
			// and the tolerance test below fails unless the lines coincide.
			Vector3f w = minusV(p, rayOrigin);
			float vd = v.dot(rayDir);
			t = (w.dot(rayDir) - vd*w.dot(v)) / (1 - vd*vd);
			u = (vd*w.dot(rayDir) - w.dot(v)) / (1 - vd*vd);
			
			// parameter of v1 on the segment
			float u0	=	0;
			// u0 is the length of the edge, since the direction is a unit vector; the last nonzero
			// component wins. For v0=(0,0,0) and v1=(3,4,0), v=(0.6,0.8,0) and u0=5.
			if (v.x!=0)   u0 =(v1.x-p.x)/v.x;
			if (v.y!=0)   u0 =(v1.y-p.y)/v.y;
			if (v.z!=0)   u0 =(v1.z-p.z)/v.z;
		
			r3 = p.getZ() + (u * v.getZ());  // point on line
			r2 = p.getY() + (u * v.getY());
			r1 = p.getX() + (u * v.getX());

			float r3u = rayOrigin.z + (t * rayDir.z); //point on ray
			float r2u = rayOrigin.y + (t * rayDir.y);
			float r1u = rayOrigin.x + (t * rayDir.x);
			
			Point3f pointX = new Point3f(r1,r2,r3); 
			
			if ((Math.abs(r3 - r3u) < 0.001) && (Math.abs(r2u - r2) < 0.001) && (Math.abs(r1 - r1u) < 0.001)){
				
				// u more than 0.001 outside [0, u0] means the crossing lies off the segment.
				if (u<-0.001|| u>u0+0.001){			
				triHit.add(0,0);
				}else{
					triHit.add(0,1);  //intersection ok
					triHit.add(1, pointX);
				}					
			}else{
				triHit.add(0,0);
			}	
			
			return triHit;		
	    }
	    
	    /**
	     * Möller–Trumbore test. Result index 0 is 0 for no hit, 1 for an interior hit and 2 for an
	     * edge hit; for 1 and 2, index 1 holds the hit point.
	     */
	    public ArrayList rayTriangleIntersect(Point3f rayOrigin, Vector3f rayDir, Point3f v0, Point3f v1, Point3f v2)
	    {

			ArrayList triHit = new ArrayList(2);

	    	// find vectors for two edges sharing vert0
			Vector3f edge1 = minusV(v1, v0);
			Vector3f edge2 = minusV(v2, v0);
			
			// compute the three coordinates for the triangle plane's normal
			Vector3f norml= new Vector3f();
			norml.cross(edge1, edge2);
			
			// normalize the normal
			norml.normalize();
	    	
			//begin calculating determinant - also used to calculate U parameter
			Vector3f pvec = new Vector3f();
			pvec.cross(rayDir, edge2);
			
			// if determinant is near zero, ray lies in plane of triangle
			float det = (edge1.dot(pvec));
		
			ArrayList MT1 = lineIntersect (rayOrigin,rayDir,v0, v1);
			ArrayList MT2 = lineIntersect (rayOrigin,rayDir,v1, v2);
			ArrayList MT3 = lineIntersect (rayOrigin,rayDir,v0, v2);

			// The determinant test comes after the three edge tests, so a near-zero determinant
			// returns 0 even when one of the edge tests hit.
			if (det > -EPS && det < EPS){
				triHit.add(0,0);  //determinant is near zero
				return triHit;
			}
			
	    	float inv_det = 1.0f / det;
	    	
	    	 // calculate distance from vertex 0 to ray origin
			Vector3f tvec = minusV(rayOrigin,v0);
			      
	    	// calculate U parameter and test bound
	    	float u = inv_det * tvec.dot(pvec);
	
	    	// A hit outside the barycentric range can still touch an edge, so the edge results
	    	// decide between code 2 and 0.
	    	if (u<=0){
				if ((MT1.get(0).equals(1)) ||(MT2.get(0).equals(1)) ||(MT3.get(0).equals(1))){
					triHit.add(0,2);  //intersection ok and ray u=0
					if (MT1.get(0).equals(1)){
						triHit.add(1,MT1.get(1));
					} else if (MT2.get(0).equals(1)){
						triHit.add(1,MT2.get(1));
					} else if (MT3.get(0).equals(1)){
						triHit.add(1,MT3.get(1));
					}
				} else{
					triHit.add(0,0);
				}
			return triHit;
			}
			
	    	Vector3f qvec = new Vector3f();
	    	qvec.cross(tvec, edge1);
		
			 float v = inv_det * rayDir.dot(qvec);
			
	    	if (v <=0 || u + v > 1 ) {
	    		if ((MT1.get(0).equals(1)) ||(MT2.get(0).equals(1)) ||(MT3.get(0).equals(1))){
	    			triHit.add(0,2);  //intersection ok and ray v=0, intersection u+v=1
	    			// If more than one edge hits, each add at index 1 pushes the earlier point
	    			// back, so index 1 holds the last of MT1, MT2, MT3 that hit.
	    			if (MT1.get(0).equals(1))	triHit.add(1,MT1.get(1));
	    			if (MT2.get(0).equals(1))	triHit.add(1,MT2.get(1));
	    			if (MT3.get(0).equals(1))	triHit.add(1,MT3.get(1));
	    			return triHit;
	    		} else{
	       			triHit.add(0,0);  //intersection not ok
	       		return triHit;
	    		}
	    	}
	    	
	    	float t = inv_det * edge2.dot(qvec);
	
	    	// A hit behind the ray origin is rejected.
	    	if(t < 0.0f){
	       		triHit.add(0,0);  //intersection not ok
	       		return triHit;
	    	}
	    		
	    	// intersection point = ray origin + t * ray direction
	    	Vector3f uVector = new Vector3f(rayOrigin.x,rayOrigin.y,rayOrigin.z);
	    	uVector.add(new Vector3f(t*rayDir.x,t*rayDir.y,t*rayDir.z));

	    	Point3f uVec = new Point3f(uVector.x, uVector.y,uVector.z);
			triHit.add(0,1);  //intersection ok
			triHit.add(1,uVec);
			
	    	return triHit;
	    }    
	    
		public boolean equals(ArrayList pt1, ArrayList pt2) {
			
			boolean out = false;
		
			if (pt1.size() != pt2.size()) {
				out = false;
			}
			
			for (int i = 0; i < pt1.size(); i++) {
				Tuple3f p1, p2;
				p1 = (Tuple3f) pt1.get(i);
				p2 = (Tuple3f) pt2.get(i);

				if (p1.x == p2.x && p1.y == p2.y && p1.z == p2.z)
					out = true;

			}
			return out;
		}
		
		public boolean equalP(Point3f pt1, Point3f pt2) {

			// this function check if 2 points are equal or not(point values are
			// same)
			// precision	=	0.0015
			boolean out = false;
			// Per-axis tolerance of 0.0015, so the accepted region is a box, not a sphere.
			if ((Math.abs(pt1.x - pt2.x) <= 0.0015) && (Math.abs(pt1.y - pt2.y) <= 0.0015) 
					&& (Math.abs(pt1.z - pt2.z) <= 0.0015))
				out = true;
			else
				out = false;

			return out;
		}
		
		
	    public boolean faceInCone(Point3f pt, Point3f v0, Point3f v1, Point3f v2,Vector3f uCone, float thetaCone )
	    {
		boolean result = false;

		// Determine whether a triangle may meet the cone (false: it lies wholly outside)
		// Parameters
		// uCone : the direction of the viewing
		// v0, v1, v2 : 3 vertices of the triangle 
	    	
		// check angle for vertex 0
		Vector3f vertex0	=	minusV(v0, pt);
		vertex0.normalize();
		// check angle for vertex 1
		Vector3f vertex1	=	minusV(v1, pt);
		vertex1.normalize();
		// check angle for vertex 2
		Vector3f vertex2	=	minusV(v2, pt);		
		vertex2.normalize();
		
		// The angle between two vectors, in 0..pi; angle() keeps the cosine within -1..1, so
		// rounding along the axis gives 0, not NaN.
		float vertex0Angle = uCone.angle(vertex0);			
		float vertex1Angle = uCone.angle(vertex1);
		float vertex2Angle = uCone.angle(vertex2);
		// Every point of the face lies within the face's largest corner-to-corner angle of each
		// corner, so a face that enters the cone, even partly, has all three corners within the
		// cone widened by that angle.
		float thetaFace = thetaCone + Math.max(vertex0.angle(vertex1), Math.max(vertex1.angle(vertex2), vertex0.angle(vertex2)));
		
		if ((vertex0Angle <= thetaFace) &&  
				(vertex1Angle <= thetaFace) && 
				(vertex2Angle <= thetaFace)) {
			result=true;
		}else{
			result = false;
		}
	    // return result
	    return result;
	    }    
	    
	    /**
	     * Returns true if pt is within equalP tolerance of any stored hit; an empty list gives
	     * false.
	     */
	    public boolean isIntersectionPt (Point3f pt, Vector<Point3f> ptHits1)
	    {
	    	boolean found = false;
	    	int index = 0;
	    	
	    	for (index = 0; index < ptHits1.size(); index++) {
	    		if(equalP(pt, ptHits1.get(index))) {
	    			found=true;
	    			break;
	    		}	    			
	    	}
	    	return found;
	    }
// ==========================================================================================================
		        
		public void execute() {			
			
			// get input axis
			Point3f targetR	=	pointTargetR.getValue(); 
			Point3f entryR	=	pointEntryR.getValue();
			
			Point3f targetL	=	pointTargetL.getValue(); 
			Point3f entryL	=	pointEntryL.getValue();
			
			EmbeddedSurface surf = surfParam.getSurface();
			
			int option = PluginCountSurfaceIntersections.this.option.getInt();
						
						
			surf.buildAllTables();

			
			// ///////////////////////////////////////////////////////////////////////////
			setTotalUnits(surf.getVertexCount());
			setLabel("Jane Doe");
	
			EmbeddedSurface.Face[] faces = surf.getFaces();
	
			int i;
							
			// Converts degrees to radians to match Math.acos, for example 10 deg to about 0.1745
			// rad.
			float thetaCone	=	(float) java.lang.Math
			.toRadians(floatConeDeg.getValue().floatValue());
			
			//calculate vector from target point to entry point of each trajectory
			Vector3f uAxisR	=	new Vector3f(minusV(entryR,targetR)); 
			Vector3f uAxisL	=	new Vector3f(minusV(entryL,targetL));
			uAxisR.normalize();
			uAxisL.normalize();
	
			Vector facePlaneR	=	new Vector();
			Vector facePlaneL	=	new Vector();
			Vector ptHits1	=	new Vector();
			Vector ptHits2	=	new Vector();
	
			
			// loop through every faces in the brain isosurface to see if the face is in the direction of viewing cone for RIGHT and LEFT trajectory planning
			for (EmbeddedSurface.Face f :faces) {
	
				int v[] = f.getVertexes();
				Point3f v0 = surf.getVertex(v[0]);
				Point3f v1 = surf.getVertex(v[1]);
				Point3f v2 = surf.getVertex(v[2]);
				
				if (faceInCone(targetR, v0, v1, v2, uAxisR, thetaCone)) {
					facePlaneR.add(f);
				}
				if (faceInCone(targetL, v0, v1, v2, uAxisL, thetaCone)) {
					facePlaneL.add(f);
				}
				
			}
			
			for (i = 0; i < surf.getVertexCount(); i++) {
	
					setCompletedUnits(i);
					ptHits1.clear();
					ptHits2.clear();
					
					Point3f s = surf.getVertex(i);
					
					//calculate vector from target point to this vertex for RIGHT trajectory planning
					Vector3f pointPVectorR	=	new Vector3f(minusV(s,targetR)); 
					uAxisR.normalize();
					pointPVectorR.normalize();
					float aAngleR	=	uAxisR.angle(pointPVectorR);
					Vector3f rayDirR = pointPVectorR; // This is the direction vector of the line for this vertex
									
					//calculate vector from target point to this vertex for LEFT trajectory planning
					Vector3f pointPVectorL	=	new Vector3f(minusV(s,targetL)); 
					uAxisL.normalize();
					pointPVectorL.normalize();
					float aAngleL	=	uAxisL.angle(pointPVectorL);
					Vector3f rayDirL = pointPVectorL; // This is the direction vector of the line	for this vertex 		
					
					
					// This is an else-if, so a vertex inside both cones gets only the right count,
					// and a vertex inside neither gets -1.
					if (aAngleR <= thetaCone) {

						int countintersec = 0;
	
						for (EmbeddedSurface.Face f :(Vector<EmbeddedSurface.Face>) facePlaneR ) {
							
							// check intersection for each face in the cone
							
							int v[] = f.getVertexes();
							Point3f v0 = surf.getVertex(v[0]);
							Point3f v1 = surf.getVertex(v[1]);
							Point3f v2 = surf.getVertex(v[2]);
							ArrayList ptX = rayTriangleIntersect(targetR, rayDirR, v0, v1, v2);
							
							if (ptX.get(0).equals(2)){
								// check for multiple intersection
								// check if the intersection is in different direction of uAxis
								Vector3f uDir	=	minusV ((Point3f) ptX.get(1),targetR);
								uDir.normalize();
								
								// A crossing point already recorded for this vertex's ray is not
								// counted again. The direction test keeps only hits on the forward
								// ray from the target, not points behind it.
								if  (!isIntersectionPt ((Point3f) ptX.get(1), ptHits1) &&
										!(Math.abs(uDir.x		-	rayDirR.x)>0.001) && 
										!(Math.abs(uDir.y	-	rayDirR.y)>0.001) && 
										!(Math.abs(uDir.z		-	rayDirR.z)>0.001)) {
									countintersec++;	
									ptHits1.add((Point3f) ptX.get(1));
								}
							}
							
							if (ptX.get(0).equals(1)) {
								
								// check if different direction for 1 point of intersection only
								Vector3f uDir = minusV ((Point3f) ptX.get(1),targetR);
								uDir.normalize();
								
								// if more than one intersection point, must exclude face vertex
								// already counted through a neighbouring face
								if ((equalP((Point3f) ptX.get(1), v0) || equalP((Point3f) ptX.get(1), v1) || equalP((Point3f) ptX.get(1), v2)) && isIntersectionPt ((Point3f) ptX.get(1), ptHits1)) {
	
								} else {
									if (!isIntersectionPt ((Point3f) ptX.get(1), ptHits1) &&
											!(Math.abs(uDir.x		-	rayDirR.x)>0.001) && 
											!(Math.abs(uDir.y	-	rayDirR.y)>0.001) && 
											!(Math.abs(uDir.z		-	rayDirR.z)>0.001)) {
										countintersec++;	
										ptHits1.add((Point3f) ptX.get(1));
									}
								}
							}

						}
	
						// Option 0 stores the raw crossing count, and option 1 keeps only vertices
						// crossed exactly once. Any other option leaves the vertex data unchanged.
						switch (option) {
						case 0:
							// RIGHT TRAJECTORY PLANNING 
							surf.setVertexData(i, countintersec);
							break;
						case 1:
							// RIGHT TRAJECTORY PLANNING for initial trajectory, need to get only 1 trajectory (pentrate only once the cortex) from this module for the next module
							if (countintersec == 1) {
								surf.setVertexData(i, countintersec);
							} else {
								surf.setVertexData(i, -1.0);
							}
	
							break;
						}
						
					} else if (aAngleL <= thetaCone) {
	
						int countintersec = 0;
	
						for (EmbeddedSurface.Face f :(Vector<EmbeddedSurface.Face>) facePlaneL ) {
							
							// check intersection for each face in the cone
							
							int v[] = f.getVertexes();
							Point3f v0 = surf.getVertex(v[0]);
							Point3f v1 = surf.getVertex(v[1]);
							Point3f v2 = surf.getVertex(v[2]);
							ArrayList ptX = rayTriangleIntersect(targetL, rayDirL, v0, v1, v2);
							
							if (ptX.get(0).equals(2)){
								// check for multiple intersection
					
								// check if the intersection is in different direction of uAxis
								Vector3f uDir	=	minusV ((Point3f) ptX.get(1),targetL);
								uDir.normalize();
								
								// make sure caught point is intersection point					
								if  (!isIntersectionPt ((Point3f) ptX.get(1), ptHits2) &&
										!(Math.abs(uDir.x		-	rayDirL.x)>0.001) && 
										!(Math.abs(uDir.y	-	rayDirL.y)>0.001) && 
										!(Math.abs(uDir.z		-	rayDirL.z)>0.001)) {
									countintersec++;	
									ptHits2.add((Point3f) ptX.get(1));
								}
							}
							
							if (ptX.get(0).equals(1)) {
								// if more than one intersection point, must exclude face vertex
								// check if different direction for 1 point of intersection only
								Vector3f uDir = minusV ((Point3f) ptX.get(1),targetL);
								uDir.normalize();
								// A corner hit is skipped when a neighbouring face has already
								// counted it.
								if ((equalP((Point3f) ptX.get(1), v0) || equalP((Point3f) ptX.get(1), v1) || equalP((Point3f) ptX.get(1), v2)) && isIntersectionPt ((Point3f) ptX.get(1), ptHits2)) {
	
								} else {
									if (!isIntersectionPt ((Point3f) ptX.get(1), ptHits2) &&
											!(Math.abs(uDir.x		-	rayDirL.x)>0.001) && 
											!(Math.abs(uDir.y	-	rayDirL.y)>0.001) && 
											!(Math.abs(uDir.z		-	rayDirL.z)>0.001)) {
										countintersec++;	
										ptHits2.add((Point3f) ptX.get(1));
									}
								}
							}

						}
												
						// Same option rules as the right side.
						switch (option) {
						case 0:
							// vertexDataL
							surf.setVertexData(i, countintersec);
							break;
						case 1:
							// get only 1 trajectory (penetrate only once the cortex) for the next module
							if (countintersec == 1) {
								// vertexDataL
								surf.setVertexData(i, countintersec);
	
							} else {
								surf.setVertexData(i, -1.0);
	
							}
							break;
	
						}
	
	
					} else {
						surf.setVertexData(i, -1.0);
					}
	
			}
	
			// The output is the surface whose vertex data was written above.
			labeledSurfParam.setValue(surf);
			
		}
	}
}
