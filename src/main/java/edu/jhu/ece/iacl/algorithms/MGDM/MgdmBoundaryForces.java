/*
 * Holds the weights of the boundary forces between pairs of labels and answers lookups for a given
 * pair. boundmap maps each pair, stored with the smaller label first, to a row index shared by
 * every weight array, so one row gives all weights of that boundary. Rows come either from
 * readForceConfig, which reads a header of force names and then one row per line, or from
 * boundaryConfigFromObjectConfig, which derives pair weights from per-object weights.
 * updateAsterisk can then expand '*' wildcard pairs over a label list, and updateFromObjList can
 * renumber pair keys to positions in a sorted object list. The getters find a row through
 * getBoundIdx and flip the sign of some weights according to argument order.
 */
package edu.jhu.ece.iacl.algorithms.MGDM;

import edu.jhu.ece.iacl.utility.ArrayUtil;
import edu.jhu.ece.iacl.utility.VectorParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.vecmath.Point2i;

public class MgdmBoundaryForces {

 // Two maps for easy swapping when the objlist is updated
	private ConcurrentHashMap<Point2i,	Integer>	boundmap		= null;
	/**
	 * Copy of boundmap as it stood before the last updateFromObjList, keyed by labels rather than
	 * positions; null until that method runs.
	 */
	private ConcurrentHashMap<Point2i, Integer>	boundmapOrig	= null;
	/**
	 * Single-value weights hold one entry per boundary row. Each stays null while its column is
	 * absent, and the matching has...Weight method reports that.
	 */
	private float[]							 	pressure		= null;
	private float[] 							curvature		= null;
	/**
	 * Two-dimensional weights are indexed [row][n], where n is the number after ':' in the column
	 * name, such as 2 for a column named Field:2.
	 */
	private float[][] 							field			= null;
	private float[] 							bndfield		= null;
	private float[][]							region			= null;
	/**
	 * Thresholds paired with the region weights, with the same shape; set to 0.5 when built from
	 * object weights.
	 */
	private float[][]							regionT			= null;
	private float[]								atlas			= null;
	private float[]								atlasT			= null;
	private float[][] 							intensity		= null;
	private float[][] 							shape			= null;
	private float[][] 							width			= null;
	/**
	 * Parsed with Integer.parseInt, so a decimal cell in a WidthI column fails the read.
	 */
	private int[][]								widthI			= null;
	private float[][] 							widthT			= null;
	private float[] 							boundaryAtlas	= null;
	private String[]							forcenames		= null;
	private Point2i[] 							boundaries		= null;
	/**
	 * Column counts per kind, taken from the header; setRegion later resets numregionw to the row
	 * width.
	 */
	private int									numregionw		= 0;
	private int									numintensityw	= 0;
	private int									numshapew		= 0;
	private int									numfieldw		= 0;
	private int									numwidthw		= 0;
	private int									numbndfieldw	= 0;
	/**
	 * Only gates the file-name print at the start of readForceConfig.
	 */
	private boolean								debug			= true;

	/**
	 * Taken from the last non-empty line of the Labels section of an object config; position i
	 * pairs with column i of the object weight tables.
	 */
	private int[] labels;
	/**
	 * Label to its position in labels, filled by boundaryConfigFromObjectConfig.
	 */
	private HashMap<Integer,Integer> labeltoind;
	private HashMap<Integer,Integer> labeltoindorig;
	
	/**
	 * One smoothness value per label position.
	 */
	private float[]								objsmoothWeights;
	/**
	 * Indexed [channel][label position], one row per line of the matching section.
	 */
	private float[][]							objballoonWeights;
	private float[][]							objfieldWeights;
	private float[][]							objintensityWeights;
	
	/**
	 * Set when any boundary side is '*' and never cleared here; until then updateAsterisk does
	 * nothing.
	 */
	private boolean								hasAsterisk		= false;
	
	/**
	 * Starts with an empty map so lookups find no pair; every weight array stays null.
	 */
	public MgdmBoundaryForces(){
		System.out.println("Made empty MgdmBoundaryForces object");
		this.boundmap = new ConcurrentHashMap<Point2i,Integer>();
	}
	/**
	 * Starts from the empty boundmap of the constructor above, so a read that stops early leaves
	 * an empty, not a null, boundmap.
	 */
	public MgdmBoundaryForces(File forceConfigFile) {
		this();
		this.readForceConfig(forceConfigFile);
		System.out.println("this: " + this);
	}

	/**
	 * Lists boundmap and each weight table in a fixed order; shape weights and force names are not
	 * printed.
	 */
	public String toString(){
		String s = "";
		s += "boundmap:\n";
		s += boundmap.toString();
		s += "\n";
		
		s += "Pressure:\n";
		s += ArrayUtil.printArray(pressure);
		s += "\n";
		
		s += "Curvature:\n";
		s += ArrayUtil.printArray(curvature);
		s += "\n";
		
		s += "RegionW:\n";
		s += ArrayUtil.printArray(region);
		s += "\n";
		
		s += "RegionT:\n";
		s += ArrayUtil.printArray(regionT);
		s += "\n";
		
		s += "AtlasW:\n";
		s += ArrayUtil.printArray(atlas);
		s += "\n";
		
		s += "AtlasT:\n";
		s += ArrayUtil.printArray(atlasT);
		s += "\n";
		
		s += "Field:\n";
		s += ArrayUtil.printArray(field);
		s += "\n";
		
		s += "BoundaryField:\n";
		s += ArrayUtil.printArray(bndfield);
		s += "\n";
		
		s += "Intensity:\n";
		s += ArrayUtil.printArray(intensity);
		s += "\n";
		
		s += "WidthW:\n";
		s += ArrayUtil.printArray(width);
		s += "\n";
		
		s += "WidthT:\n";
		s += ArrayUtil.printArray(widthT);
		s += "\n";
		
		s += "WidthI:\n";
		s += ArrayUtil.printArray(widthI);
		s += "\n";
		
		s += "boundary Atlas:\n";
		s += ArrayUtil.printArray(boundaryAtlas);
		s += "\n";
		
		return s;
	}
	/**
	 * Updates the boundmap of this object to modify the 
	 * boundary indices to the given objlist, so that the 
	 * boundaries refer to positions in objlist.
	 * 
	 * @param objlist
	 */
	public void updateFromObjList(int[] objlist){
		if (boundmap==null){
			return;
		}
		System.out.println("updating boundary map");
		// Sorts the caller's array in place, which binarySearch below requires, so the caller sees
		// its array reordered.
		Arrays.sort(objlist);
		// The copy lets boundmap be cleared and refilled while the old keys are still being read.
		boundmapOrig = new ConcurrentHashMap<Point2i, Integer>();
		Set<Point2i> ks = boundmap.keySet();
		Iterator<Point2i> ksit = ks.iterator();
		while(ksit.hasNext()){
			Point2i ti = ksit.next();
			boundmapOrig.put(ti, boundmap.get(ti));
		}
		boundmap.clear();
		
		ks = boundmapOrig.keySet();
		ksit = ks.iterator();
		int aidx=-1;
		int bidx=-1;
		while(ksit.hasNext()){
			Point2i ti = ksit.next();

			// Example: objlist {7,3,5} sorts to {3,5,7}, so key (3,7) at row 2 becomes (0,2) at
			// row 2. A label missing from the list gets a negative result; a wildcard -1 searched
			// in {3,5,7} returns -1 and so stays -1.
			aidx = Arrays.binarySearch(objlist, ti.x);
			bidx = Arrays.binarySearch(objlist, ti.y);
			// Row indices are kept and only keys change, so the weight arrays need no change;
			// sorted positions keep the smaller label first.
			boundmap.put(new Point2i(aidx,bidx),boundmapOrig.get(ti));
		}				
		
		System.out.println(boundmap);
	}
	
	/**
	 * Expands each wildcard key into concrete pairs from labellist that share the wildcard's row.
	 * Example: labellist {1,2,3} and key (-1,2) at row 4 add (1,2) and (2,3) at row 4, and (2,2)
	 * is skipped. Pairs already present keep their own rows, so explicit boundaries take
	 * precedence over wildcards. The wildcard keys themselves stay in the map.
	 */
	public void updateAsterisk(int [] labellist){
		if (!hasAsterisk){
			return;
		}
		int N = labellist.length;
		// Adding to a ConcurrentHashMap while iterating over its key set does not throw. The
		// weakly consistent iterator may or may not visit keys added during the loop, and such
		// keys hold no -1, so they are skipped if seen.
		Set<Point2i> bndset = boundmap.keySet();
		Iterator<Point2i> it = bndset.iterator();
		while (it.hasNext()){
			boolean update = false;
			Point2i tpt = it.next();
			System.out.println(tpt);
			int [] al = null;
			int [] bl = null;
			// Keys are stored smaller first, so a single '*' always lands in x; y is -1 only for
			// the (-1,-1) key, which then pairs every two distinct labels.
			if (tpt.x==-1){
				al = new int[N];
				for (int i=0;i<N;i++)
					al[i] = labellist[i];
				update = true;
			}
			if (tpt.y==-1){
				bl = new int[N];
				for (int i=0;i<N;i++)
					bl[i] = labellist[i];
				update = true;
			}
			if (!update){
				continue;
			}else{
				// add a bunch of copies updated from the wildcard
				int forceind = boundmap.get(tpt);
				// When only one side is a wildcard, the j loop repeats the same pair N times;
				// containsKey keeps the repeats from changing anything.
				for (int i=0;i<N;i++){
					for (int j=0;j<N;j++){
						int a=-1,b=-1;
						if (al==null){
							a=tpt.x;
						}else{
							a=al[i];
						}
						if (bl==null){
							b=tpt.y;
						}else{
							b=bl[j];
						}
						Point2i addme = null;
						if (a<b){
							addme = new Point2i(a,b);						
						}else if (b<a){
							addme = new Point2i(b,a);
						} else {
							continue;
						}
						if (!boundmap.containsKey(addme))
							boundmap.put(addme, forceind);							
					}					
				}
			}			
		}
		System.out.println("After update:");
		System.out.println(boundmap);
		
	}
	
	/**
	 * Orders the pair like getBoundary, but equal arguments look up (obj,obj), which only the
	 * (-1,-1) wildcard key can match.
	 */
	public boolean hasForce(int obj1, int obj2){
		if (obj1<obj2)
			return boundmap.keySet().contains(new Point2i(obj1,obj2));
		else
			return boundmap.keySet().contains(new Point2i(obj2,obj1));
		
	}
	/**
	 * Returns the live key view of boundmap, so later map updates show through it.
	 */
	public Set<Point2i> getBoundarySet(){
		return boundmap.keySet();
	}
	/**
	 * Counts unexpanded wildcard keys as well as concrete pairs.
	 */
	public int numBoundaries(){
		return this.boundmap.keySet().size();
	}
	
	public boolean hasCurvatureWeight() {
		if (curvature!=null) return true;
		return false;
	}
	/**
	 * Unsigned: the same value for either argument order, and 0 when the pair has no row. If a row
	 * is found while curvature is null this throws, so the has...Weight check comes first, as for
	 * every getter here.
	 */
	public float getCurvatureWeight(int lbl, int nbr) {
		Integer bndidx = this.getBoundIdx(lbl, nbr);
			if(bndidx!=null){
			return curvature[bndidx];
		}
		return 0;
	}
	
	
	public boolean hasPressureWeight() {
		if (this.pressure!=null) return true;
		return false;
	}
	/**
	 * Signed by argument order: for a pair (3,5) with pressure 0.4, getPressureWeight(5,3) gives
	 * 0.4 and getPressureWeight(3,5) gives -0.4. Equal labels or an unknown pair give 0.
	 */
	public float getPressureWeight(int lbl, int nbr) {
		Integer bndidx = this.getBoundIdx(lbl, nbr);
		if(bndidx!=null){
			if(lbl>nbr)
				return pressure[bndidx];
		else
			return -pressure[bndidx];
		}
		return 0;
	}
	/**
	 * Returns the stored array itself, indexed by row, or null.
	 */
	public float[] getPressureWeight() {
		return this.pressure;
	}	
	
	
	public int  numField(){
		return this.numfieldw;
	}
	public boolean hasFieldWeight() {
		if (this.field!=null) return true;
		return false;
	}
	/**
	 * Returns the stored row itself, one entry per field column, or null when the pair has no row.
	 */
	public float[] getFieldWeight(int lbl, int nbr) {
		Integer bndidx = this.getBoundIdx(lbl, nbr);
			if(bndidx!=null){
			return field[bndidx];
		}
		return null;
	}
	/**
	 * Both branches read the same entry, so the result does not depend on argument order.
	 */
	public float getFieldWeight(int lbl, int nbr,int ind) {
		Integer bndidx = this.getBoundIdx(lbl, nbr);
			if(bndidx!=null){
			if(lbl>nbr)
				return field[bndidx][ind];
			else
				return field[bndidx][ind];
		}
		return 0;
	}
	
	
	public int numBoundaryFeatureField() {
		return this.numbndfieldw;
	}
	public boolean hasBoundaryFeatureFieldWeight() {
		if (this.bndfield != null)
			return true;
		return false;
	}
	/**
	 * One unsigned value per row; 0 when the pair has no row.
	 */
	public float getBoundaryFeatureFieldWeight(int lbl, int nbr) {
		Integer bndidx =getBoundIdx(lbl,nbr);
		if (bndidx!=null){
			return this.bndfield[bndidx];
		}
		return 0.0f;
	}
	
	
	public boolean hasWidthWeight(){
		if (this.width!=null) return true;
		return false;
	};
	/**
	 * Signed like pressure: positive when lbl is the larger label.
	 */
	public float getWidthWeight(int lbl,int nbr,int ind){
		Integer bndidx =this.getBoundIdx(lbl,nbr);
			if (bndidx!=null){
 if(lbl>nbr)
				return width[bndidx][ind];
		
	else
				return -width[bndidx][ind];
		}
		return 0;
	};
	/**
	 * Threshold and index entries are unsigned; getWidthIdx widens the stored int to float.
	 */
	public float getWidthThresh(int lbl,int nbr,int ind){
		Integer bndidx = this.getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			return widthT[bndidx][ind];
		}
		return 0;
	}
	public float getWidthIdx(int lbl,int nbr,int ind){
		Integer bndidx = this.getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			return widthI[bndidx][ind];
		}
		return 0;
	}
	public int numWidth(){
		return this.numwidthw;
	}
	
	
	public boolean hasRegionWeight(){
		if (this.region!=null) return true;
		else return false;
	}
	/**
	 * For lbl > nbr this returns the stored row itself; otherwise it returns the row passed
	 * through ArrayUtil.negate.
	 */
	public float[] getRegionWeight(int lbl,int nbr){
		Integer bndidx = getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			if(lbl>nbr)
				return region[bndidx];
			else
				return ArrayUtil.negate(region[bndidx]);
		}
		return null;
	}
	public float getRegionWeight(int lbl,int nbr,int ind){
		Integer bndidx = getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			if(lbl>nbr)
				return region[bndidx][ind];
			else
				return -region[bndidx][ind];
		}
		return 0;
	}
	/**
	 * Region thresholds are not signed, unlike the region weights.
	 */
	public float getRegionThresh(int lbl,int nbr,int ind){
		Integer bndidx = getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			return regionT[bndidx][ind];
		}
		return 0;
	}
	public int numRegion(){
		return this.numregionw;
	}
	
	
	public boolean hasAtlasWeight(){
		if(this.atlas!=null) return true;
		return false;
	}
	public float getAtlasWeight(int lbl,int nbr){
		Integer bndidx = getBoundIdx(lbl,nbr);
		if (bndidx!=null){
			return this.atlas[bndidx];
		}
		return 0.0f;
	}
	/**
	 * Unlike getAtlasWeight, the threshold changes sign with argument order and is negative when
	 * lbl is the smaller label.
	 */
	public float getAtlasThresh(int lbl,int nbr){
		Integer bndidx = getBoundIdx(lbl,nbr);
		if (bndidx!=null){
			if(lbl>nbr)
				return atlasT[bndidx];
			else
				return - atlasT[bndidx];
		}
		return 0.0f;
	}
	
	
	public boolean hasIntensityWeight(){
		if (this.intensity!=null){
			return true;
		} return false;
	}
	/**
	 * Unsigned; ind selects the intensity column, read from the ':' suffix.
	 */
	public float getIntensityWeight(int lbl,int nbr,int ind){
		Integer bndidx = getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			return intensity[bndidx][ind];
		}
		return 0;
	}
	public float[] getIntensityWeight(int lbl, int nbr) {
		Integer bndidx = getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			return intensity[bndidx];
		}
		return null;
	}
	public int numIntensity(){
		return this.numintensityw;
	}
	
	
	public boolean hasShapeWeight(){
		if (this.shape != null) return true;
		return false;
	}
	/**
	 * Unsigned, like the intensity weights.
	 */
	public float getShapeWeight(int lbl,int nbr,int ind){
			Integer bndidx = getBoundIdx(lbl,nbr);
		if(bndidx!=null){
			return shape[bndidx][ind];
		}
		return 0;
	}
	public float[] getShapeWeight(int lbl, int nbr) {
		Integer bndidx = getBoundIdx(lbl,nbr);
			if(bndidx!=null){
			return shape[bndidx];
		}
		return null;
	}
	
	
	public boolean hasBoundaryAtlasWeight(){
		if (this.boundaryAtlas!=null) return true;
		return false;
	}
	/**
	 * One unsigned value per row; 0 when the pair has no row.
	 */
	public float getBoundaryAtlasWeight(int lbl,int nbr){
		Integer bndidx = getBoundIdx(lbl,nbr);
		if (bndidx!=null){
			return boundaryAtlas[bndidx];
		}
		return 0.0f;
	}
	/**
	 * Central lookup for every weight getter: orders the pair, then returns its row, or null for
	 * equal labels, an unknown pair or a null map. After updateFromObjList the arguments must be
	 * positions in the sorted object list, not labels.
	 */
	public Integer getBoundIdx(int lbl,int nbr){
		if (this.boundmap==null){
			System.out.println("boundmap is null");
			return null;
		}
		Point2i thispt = getBoundary(lbl, nbr);
			if(thispt!=null&&boundmap.containsKey(thispt)){
			return this.boundmap.get(thispt);
		}
		return null;
	}
	/**
	 * Normalizes a pair to (smaller, larger) so both argument orders hit the same key; equal
	 * labels give null.
	 */
	public Point2i getBoundary(int lbl,int nbr){
		Point2i thispt=null;
		if (lbl>nbr)
			thispt = new Point2i(nbr,lbl);
		else if (lbl == nbr){
			return null;
		} else
			thispt = new Point2i(lbl,nbr);
		return thispt;
	}
	
	public int numShape(){
		return this.numshapew;
	} 	


	/**
	 * Reads a whitespace-separated table. The first line names the columns, and each later line is
	 * one boundary row whose index counts lines after the header, blank ones included. Values are
	 * gathered in lists and turned into arrays only after the last line. An exception part way,
	 * such as a bad number or an index past the column count, leaves boundmap partly filled and
	 * the weight arrays as they were before.
	 */
	public void readForceConfig(File configfile) {
		if(debug) System.out.println("Reading Mgdm force config file: " + configfile);
		String line = "";
		int j, n;


		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(configfile)))) {
			line = br.readLine();
			// An empty file makes line null, so split throws, and the catch below reports it.
			forcenames = line.split("\\s+");
			System.out.println(ArrayUtil.printArray(forcenames));

		
			numregionw = 0;
			int numregiont = 0;
			int numwidthi = 0;
			int numwidtht = 0;
			numfieldw = 0;
			numbndfieldw = 0;
			numwidthw = 0;
			// Counts use contains, so names such as RegionW:0 and RegionW:1 each count once.
			for (String s : forcenames)
				if (s.contains("RegionW"))
					numregionw++;
			for (String s : forcenames)
				if (s.contains("RegionT"))
					numregiont++;
			for (String s : forcenames)
				if (s.contains("WidthW"))
					numwidthw++;
			for (String s : forcenames)
				if (s.contains("WidthI"))
					numwidthi++;
			for (String s : forcenames)
				if (s.contains("WidthT"))
					numwidtht++;
			// Every name containing Field other than exactly BoundaryField is a field column.
			for (String s : forcenames){
				if (s.contains("Field")){
					if (s.equals("BoundaryField")){
						numbndfieldw++;
					}else{
						numfieldw++;						
					}
				}
			}
			for (String s : forcenames)
				if (s.equals("Pressure")){
					System.out.println("Pressure force");}
			for (String s : forcenames)
				if (s.equals("Curvature")){
					System.out.println("Curvature force");}
			for (String s : forcenames)
				if (s.equals("AtlasW")){
					System.out.println("Atlas force");}
			for (String s : forcenames)
				if (s.equals("AtlasT")){
					System.out.println("Atlas force");}
			
			System.out.println("num field forces: " + numfieldw);

			// On a mismatch this returns before any boundary is read.
			if (numregionw != numregiont) {
				System.err.println("Length of region thresholds ("
								+ numregiont
								+ ") not equal to length of region weights ("
								+ numregionw + ")");
				return;
			} else {
				System.out.println("num region forces: " + numregionw);
			}

			
			numintensityw = 0;
			for (String s : forcenames)
				if (s.contains("Intensity"))
					numintensityw++;
			System.out.println("num intensity forces: " + numintensityw);

			System.out.println("num width forces: " + numwidthw);
			System.out.println("num boundary field forces: " + numbndfieldw);
			

			numshapew = 0;
			for (String s : forcenames)
				if (s.contains("Shape"))
					numshapew++;
			System.out.println("num shape forces: " + numshapew);

			int frcidx = 0;

			int regionind = -1;
			int regiontind = -1;
			int intensityind = -1;
			int shapeind = -1;
			int fieldind = -1;
			int widthind = -1;
			int widthiind = -1;
			int widthtind = -1;

			ArrayList<Float>	pressurelist			= null;	
			ArrayList<Float>	curvlist				= null;	
			ArrayList<float[]>	fieldlist				= null;
			ArrayList<Float>	bndfieldlist			= null;
			ArrayList<float[]>	widthlist				= null;	
			ArrayList<int[]>	widthIlist				= null;	
			ArrayList<float[]>	widthTlist				= null;	
			ArrayList<float[]>	regionlist				= null;
			ArrayList<float[]>	regionTlist				= null;
			ArrayList<Float>	atlaslist				= null;	
			ArrayList<Float>	atlasTlist				= null;	
			ArrayList<float[]>	intensitylist			= null;
			ArrayList<float[]>	shapelist				= null;
			ArrayList<Float>	boundatlaslist			= null;

			
			// A fresh map drops pairs from any earlier read.
			boundmap = new ConcurrentHashMap<Point2i,Integer>();
			// Now read the actual forces
			while ((line = br.readLine()) != null) {
				// A line with leading whitespace gets an empty first cell, and its other cells
				// shift right by one.
				String[] strs = line.split("\\s+");
				// A row with fewer cells than the header reads its missing cells as 0.
				if (line.trim().length() > 0 && strs.length < forcenames.length) {
					int k = strs.length;
					strs = Arrays.copyOf(strs, forcenames.length);
					Arrays.fill(strs, k, strs.length, "0");
				}

				// A blank line splits into one empty cell and is not padded, so only column 0 is
				// visited. A Boundary column there only warns, but a numeric column throws
				// NumberFormatException and ends the read.
				n = Math.min(strs.length, forcenames.length);
				for (j = 0; j < n; j++) {
					String tforcename = forcenames[j];
					if(tforcename.equals("Boundary")){
						if(j < strs.length && strs[j] != null && strs[j].length() != 0){
							String substr;
							// A quoted cell like "(1,2)" loses two characters at each end and an
							// unquoted (1,2) loses one, leaving 1,2 in both cases.
							if(strs[j].length() > 2 && strs[j].startsWith("\""))
								substr = strs[j].substring(2, strs[j].length()-2);							
							else if(strs[j].length()>2)
								substr = strs[j].substring(1, strs[j].length()-1);							
							else{
								substr = null;
								System.err.println("WARNING: POTENTIALLY MISFORMED MGDM CONFIG: " + substr);
								continue;
							}
							String [] nums = substr.split(",");
							// A cell with fewer than two comma parts adds no pair, yet the line
							// still uses up a row index.
							if (nums.length>=2)
								getBoundariesUpdateMap(nums,frcidx);
						}else{
							System.err.println("WARNING: POTENTIALLY MISFORMED MGDM CONFIG!");
						}
					}else if(tforcename.equals("Pressure")){
						if (pressurelist ==null) pressurelist =new ArrayList<Float>();
						updateBoundariesSingle(pressurelist,frcidx,j,strs);
					}else if(tforcename.contains("Field")){
						if (tforcename.equals("BoundaryField")){
							if (bndfieldlist==null) bndfieldlist = new ArrayList<Float>();
							updateBoundariesSingle(bndfieldlist,frcidx,j,strs);
						}else{
						if (fieldlist ==null) fieldlist =new ArrayList<float[]>();
						// The number after ':' picks the entry. For a name without ':', indexOf
						// gives -1, so the whole name is parsed, and that throws.
						String forcestringind = tforcename.substring(tforcename.indexOf(':')+1);
						fieldind = Integer.parseInt(forcestringind);
						updateBoundaries(fieldlist,frcidx,numfieldw,fieldind,j,strs);}
					}else if(tforcename.equals("Curvature")){
						if (curvlist ==null) curvlist =new ArrayList<Float>();
						updateBoundariesSingle(curvlist,frcidx,j,strs);	
					}else if(tforcename.equals("AtlasW")){
						if (atlaslist ==null) atlaslist =new ArrayList<Float>();
						updateBoundariesSingle(atlaslist,frcidx,j,strs);	
					}else if(tforcename.equals("AtlasT")){
						if (atlasTlist ==null) atlasTlist =new ArrayList<Float>();
						updateBoundariesSingle(atlasTlist,frcidx,j,strs);	
					}else if(tforcename.contains("RegionW")){
						if (regionlist ==null) regionlist =new ArrayList<float[]>();
						String forcestringind = forcenames[j].substring(tforcename.indexOf(':')+1);
						regionind = Integer.parseInt(forcestringind);
						updateBoundaries(regionlist,frcidx,numregionw,regionind,j,strs);							
					}else if(tforcename.contains("RegionT")){
						if (regionTlist ==null) regionTlist =new ArrayList<float[]>();
						String forcestringind = tforcename.substring(tforcename.indexOf(':')+1);
						regiontind = Integer.parseInt(forcestringind);
						// RegionT rows are sized by the RegionW count, which the check above made
						// equal to the RegionT count.
						updateBoundaries(regionTlist,frcidx,numregionw,regiontind,j,strs);
					}else if(tforcename.contains("WidthW")){
						if (widthlist ==null) widthlist = new ArrayList<float[]>();
						String forcestringind = forcenames[j].substring(tforcename.indexOf(':')+1);
						widthind = Integer.parseInt(forcestringind);
						updateBoundaries(widthlist,frcidx,numwidthw,widthind,j,strs);
					}else if(tforcename.contains("WidthT")){
						if (widthTlist ==null) widthTlist = new ArrayList<float[]>();
						String forcestringind = forcenames[j].substring(tforcename.indexOf(':')+1);
						widthtind = Integer.parseInt(forcestringind);
						// WidthT and WidthI rows are sized by the WidthW count, so their ':'
						// numbers must stay below it.
						updateBoundaries(widthTlist,frcidx,numwidthw,widthtind,j,strs);
					}else if(tforcename.contains("WidthI")){
						if (widthIlist ==null) widthIlist = new ArrayList<int[]>();
						String forcestringind = forcenames[j].substring(tforcename.indexOf(':')+1);
						widthiind = Integer.parseInt(forcestringind);
						updateBoundariesInt(widthIlist,frcidx,numwidthw,widthiind,j,strs);
					}else if(tforcename.contains("Intensity")){
						if (intensitylist ==null) intensitylist = new ArrayList<float[]>();
						String forcestringind = tforcename.substring(tforcename.indexOf(':')+1);
						intensityind = Integer.parseInt(forcestringind);
						updateBoundaries(intensitylist,frcidx,numintensityw,intensityind,j,strs);
					}else if(tforcename.contains("Shape")){
						if (shapelist ==null) shapelist = new ArrayList<float[]>();
						String forcestringind = tforcename.substring(tforcename.indexOf(':')+1);
						shapeind = Integer.parseInt(forcestringind);
						updateBoundaries(shapelist,frcidx,numshapew,shapeind,j,strs);
					}else if(tforcename.equals("BoundaryAtlas")){
						if (boundatlaslist ==null) boundatlaslist =new ArrayList<Float>();
						updateBoundariesSingle(boundatlaslist,frcidx,j,strs);	
					}else {
						System.err.println("Invalid force name: " + tforcename);
					}						
				}
				// Counts every data line, matched or not, so row numbers stay aligned across all
				// lists and boundmap.
				frcidx++;
			}
			// Transform all of the lists into arrays
			this.setPressure(pressurelist);			
			this.setField(fieldlist);
			this.setCurvature(curvlist);
			this.setIntensity(intensitylist);
			this.setShape(shapelist);
			this.setWidth(widthlist,widthTlist,widthIlist);
			this.setAtlas(atlaslist, atlasTlist);
			this.setBoundaryAtlas(boundatlaslist);
			this.setBoundaryField(bndfieldlist);
			this.setRegion(regionlist,regionTlist);
			System.out.println("config lines: "+this.boundmap.keySet().size());
			if (boundatlaslist!= null) System.out.println("boundaryAtlas: "+ArrayUtil.printArray(boundaryAtlas));
		} catch (Exception e) {
			System.err.println("Error reading mgdm force config:");
			e.printStackTrace();
		}
	}

	
	public void setCurvature(List<Float> curvlist) {
		if (curvlist !=null)curvature = ArrayUtil.arrayFromFloatList(curvlist);
	}
	public void setPressure(List<Float> pressurelist) {
		if (pressurelist !=null) pressure = ArrayUtil.arrayFromFloatList(pressurelist);
	}
	public void setField(List<float[]> fieldlist) {
		if (fieldlist !=null) field = ArrayUtil.arrayFromfloatarrayList(fieldlist);
	}
	public void setIntensity(List<float[]> intensitylist) {
		if (intensitylist !=null) intensity = ArrayUtil.arrayFromfloatarrayList(intensitylist);
	}
	/**
	 * atlasT is built only together with atlas, from whatever atlasTlist holds.
	 */
	public void setAtlas(List<Float> atlaslist, List<Float> atlasTlist) {
		if (atlaslist !=null){ atlas = ArrayUtil.arrayFromFloatList(atlaslist);
		atlasT = ArrayUtil.arrayFromFloatList(atlasTlist);}
		
	}
	public void setShape(List<float[]> shapelist) {
		if (shapelist !=null) shape = ArrayUtil.arrayFromfloatarrayList(shapelist);
	}		
	public void setWidth(List<float[]> widthlist, List<float[]> widthTlist, List<int[]> widthIlist) {
		if (widthlist!=null) width = ArrayUtil.arrayFromfloatarrayList(widthlist);if (widthTlist!=null) widthT = ArrayUtil.arrayFromfloatarrayList(widthTlist);if (widthIlist !=null) widthI = ArrayUtil.arrayFromintarrayList(widthIlist);
	}		
	public void setBoundaryAtlas(List<Float> boundatlaslist) {
		if (boundatlaslist !=null) boundaryAtlas = ArrayUtil.arrayFromFloatList(boundatlaslist);
	}	
	public void setBoundaryField(List<Float> bndfieldlist) {
		if (bndfieldlist !=null) bndfield = ArrayUtil.arrayFromFloatList(bndfieldlist);
	}
	public void setRegion(List<float[]> regionlist, List<float[]> regionTlist) {
		if (regionlist !=null){
			 region = ArrayUtil.arrayFromfloatarrayList(regionlist);
			 regionT = ArrayUtil.arrayFromfloatarrayList(regionTlist);
			// Takes the width of the first row; every row has this width because updateBoundaries
			// sizes each by numregionw.
			numregionw = region[0].length;
		} 
	}

	/**
	 * Reads an object config of titled sections: Labels, Smoothness Weights, Intensity Weights,
	 * Balloon Weights and Field Weights. Each section is numeric lines ending at a blank line, and
	 * the remaining tests of the same pass see that blank line. A title that comes later is
	 * matched on a later pass. All results are reset to null first, so sections absent from the
	 * file stay null.
	 */
	public void getObjectWeights(File configin){
		 System.out.println(configin);
		String line ="";
		this.labels=null;
		this.objsmoothWeights = null;
		this.objintensityWeights= null;
		this.objballoonWeights= null;
		this.objfieldWeights= null;

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(configin)))) {

			while ((line = br.readLine()) != null) {
				System.out.println(line);
				if(line.indexOf("Labels")>-1){
					System.out.println("Reading labels...");
					// Each line replaces labels, so only the last non-empty line counts. Tokens
					// are split on single spaces, and any that do not parse are dropped, including
					// the empty ones left by repeated spaces.
					while ((line = br.readLine()) != null && line.length()>0) {					
						ArrayList<Integer> array = new ArrayList<Integer>();
						String[] strs = line.split(" ");				
						for (String s : strs) {
							try {
								array.add( Integer.parseInt(s));
							} catch (NumberFormatException e){
							}
						}
						labels = ArrayUtil.arrayFromIntegerList(array);					
					}
				}
				System.out.println(line);
				// A section that ran to end of file leaves line null; the loop stops before
				// indexOf is called on it.
				if (line==null) break;
				if(line.indexOf("Smoothness Weights")>-1){
					System.out.println("Reading smoothness weights...");
					while ((line = br.readLine()) != null && line.length()>0) {					
						ArrayList<Float> array = new ArrayList<Float>();
						String[] strs = line.split(" ");				
						for (String s : strs) {
							try {
									array.add( Float.parseFloat(s));
							} catch (NumberFormatException e){
							}
						}
						objsmoothWeights = ArrayUtil.arrayFromFloatList(array);					
					}
				System.out.println(ArrayUtil.printArray(objsmoothWeights));
				}
				if (line==null) break;
				System.out.println(line);
				if(line.indexOf("Intensity Weights")>-1){
					System.out.println("Reading Intensity weights...");
					ArrayList<ArrayList<Float>> bllist  = new ArrayList<ArrayList<Float>>();
					while ((line = br.readLine()) != null && line.length()>0) {					

						ArrayList<Float> array = new ArrayList<Float>();
						String[] strs = line.split(" ");				
						for (String s : strs) {
							try {
									array.add( Float.parseFloat(s));
							} catch (NumberFormatException e){
							}
						}
						bllist.add(array);
					}
					bllist.trimToSize();
					// An empty section leaves the list empty, and get(0) throws
					// IndexOutOfBoundsException, which the IOException catch does not handle. Each
					// row is then replaced by its own array, so rows may differ in length.
					objintensityWeights= new float[bllist.size()][bllist.get(0).size()];
					int j=0;
					for (ArrayList<Float> list:bllist){
						objintensityWeights[j] = ArrayUtil.arrayFromFloatList(list);j++;
					}
					System.out.println(ArrayUtil.printArray(objintensityWeights));

				}
				if (line==null) break;
				System.out.println(line);
				if(line.indexOf("Balloon Weights")>-1){
					System.out.println("Reading Balloon weights...");
					ArrayList<ArrayList<Float>> bllist  = new ArrayList<ArrayList<Float>>();
					while ((line = br.readLine()) != null && line.length()>0) {					

						ArrayList<Float> array = new ArrayList<Float>();
						String[] strs = line.split(" ");				
						for (String s : strs) {
							try {
									array.add( Float.parseFloat(s));
							} catch (NumberFormatException e){
							}
						}
						bllist.add(array);
					}
					bllist.trimToSize();
					// Row c is one balloon channel, and column i belongs to the object at
					// labels[i].
					objballoonWeights= new float[bllist.size()][bllist.get(0).size()];
					int j=0;
					for (ArrayList<Float> list:bllist){
						objballoonWeights[j] = ArrayUtil.arrayFromFloatList(list);j++;
					}
					System.out.println(ArrayUtil.printArray(objballoonWeights));

				}
				if (line==null) break;
				System.out.println(line);
				if(line.indexOf("Field Weights")>-1){
					System.out.println("Reading Field weights...");
				ArrayList<ArrayList<Float>> bllist  = new ArrayList<ArrayList<Float>>();
					while ((line = br.readLine()) != null && line.length()>0) {					

						ArrayList<Float> array = new ArrayList<Float>();
						String[] strs = line.split(" ");				
						for (String s : strs) {
							try {
									array.add( Float.parseFloat(s));
							} catch (NumberFormatException e){
							}
						}
						bllist.add(array);
					}
					bllist.trimToSize();
					objfieldWeights= new float[bllist.size()][bllist.get(0).size()];
					int j=0;
					for (ArrayList<Float> list:bllist){
						objfieldWeights[j] = ArrayUtil.arrayFromFloatList(list);j++;
					}
					System.out.println(ArrayUtil.printArray(objfieldWeights));
				}

			}
			if(labels==null)
				System.err.println("\nCONFIG FILE IS MISSING A LABEL LIST! \n" );
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
/**
 * Builds per-pair weights from per-object weights for every pair (labels[i], labels[j]) with i <
 * j, keeping label order. Curvature, field and intensity take the larger of the two objects'
 * values. Region is balloon[j] - balloon[i] with threshold 0.5. For example, balloon weights 0.2
 * and 0.7 give region 0.5. Without a label list it adds no boundary. Arrays are created only
 * when null, so existing arrays are reused.
 */
public void boundaryConfigFromObjectConfig(File f){
		getObjectWeights(f);
		if (labels==null) return;
		int nlabs = labels.length;
		// Sized n*(n-1) while the loops fill n*(n-1)/2 rows: 4 labels give 12 rows, of which rows
		// 0 to 5 are set and the rest stay zero.
		int nbounds = nlabs*(nlabs-1);
		labeltoind = new HashMap<Integer, Integer>();
		boundaries = new Point2i[nbounds];
		int l=0;
		for (int i=0;i<nlabs;i++){
			labeltoind.put(labels[i], i);
			for (int j=i+1;j<nlabs;j++){
				boundaries[l] = new Point2i(labels[i], labels[j]);
				// boundmap is added to, not cleared, and keys pass through getBoundary so lookups
				// in either order find row l. The row l counts pairs in the order (0,1), (0,2),
				// ..., (1,2), and so on.
				boundmap.put(getBoundary(labels[i], labels[j]), l);
				// Object weight arrays must have at least one entry per label, since positions i
				// and j index them directly.
				if(objsmoothWeights!=null&&objsmoothWeights.length>0){
					if (curvature==null)curvature = new float[nbounds];
					if (objsmoothWeights[i]>objsmoothWeights[j]) curvature[l] = objsmoothWeights[i];
					else curvature[l] = objsmoothWeights[j];
				}
				if(objballoonWeights!=null&&objballoonWeights.length>0){
					if (region==null){region = new float[nbounds][objballoonWeights.length];
					regionT = new float[nbounds][objballoonWeights.length];}
					for (int c=0;c<objballoonWeights.length;c++){
						// Stored as the second object's balloon weight minus the first's;
						// getRegionWeight then flips the sign when called with the smaller label
						// first.
						region[l][c] = (- objballoonWeights[c][i]);
						region[l][c]+=objballoonWeights[c][j];
						regionT[l][c] = .50f;
					}
				}
				if(objfieldWeights!=null&&objfieldWeights.length>0){
					if (field==null){field = new float[nbounds][objfieldWeights.length];}
					for (int c=0;c<objfieldWeights.length;c++){
						if (objfieldWeights[c][i]>objfieldWeights[c][j]) field[l][c] = objfieldWeights[c][i];
						else field[l][c] = objfieldWeights[c][j];
					}
				}
				if(objintensityWeights!=null&&objintensityWeights.length>0){
					if (intensity==null){intensity = new float[nbounds][objintensityWeights.length];}
					for (int c=0;c<objintensityWeights.length;c++){
						if (objintensityWeights[c][i]>objintensityWeights[c][j]) intensity[l][c] = objintensityWeights[c][i];
						else intensity[l][c] = objintensityWeights[c][j];
					}
				}
				
				l++;
			}
		}
	
	
	}
	/**
	 * Reads one integer row per line into a rectangular array as wide as the longest row. Tokens
	 * are split on single spaces, and any that do not parse are dropped. Cells are filled with -1
	 * before copying, so lines "1 2 3" and "4" give {{1,2,3},{4,-1,-1}}. On IOException it prints
	 * the trace and returns null.
	 */
	public int[][] readObjForceSpecFile(File objspecfile){
		 int [][] objspec = null;
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(objspecfile)))) {
				
				ArrayList<ArrayList<Integer>> bllist  = new ArrayList<ArrayList<Integer>>();
				String line;
				while ((line = br.readLine()) != null) {					

					ArrayList<Integer> array = new ArrayList<Integer>();
					String[] strs = line.split(" ");				
					for (String s : strs) {
						try {
								array.add( Integer.parseInt(s));
						} catch (NumberFormatException e){
						}
					}
					bllist.add(array);
				}
				int mx=0;
				for (ArrayList<Integer> list:bllist){
					if (list.size()>mx)mx=list.size();
				}
				objspec= new int[bllist.size()][mx];
				ArrayUtil.fill(objspec,-1);
				int j=0;
				for (ArrayList<Integer> list:bllist){
					int k=0;
					 for (Integer thisweight:list){
						 objspec[j][k] = thisweight;
						 k++;
					 }
					j++;
				}
				return objspec;

				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return objspec;
		
	}
	
	/**
	 * Strips at most one quote and then at most one parenthesis from each end, then splits on
	 * commas: a quoted (2,*) becomes 2 and *. An empty expression throws at charAt(0), and one
	 * without a comma throws when the second part is read.
	 */
	public void getBoundariesUpdateMap(String bndExpression, int forceind){
		String substr = bndExpression;
		if(substr.charAt(0) == '\"')
			substr = substr.substring(1);
		if(substr.charAt(substr.length()-1) == '\"')
			substr = substr.substring(0, substr.length()-1);
		if(substr.charAt(0) == '(')
			substr = substr.substring(1);
		if(substr.charAt(substr.length()-1) == ')')
			substr = substr.substring(0, substr.length()-1);
		
		String [] nums = substr.split(",");
		getBoundariesUpdateMap(nums,forceind);
		
	}
	
	/**
	 * Adds every pair from the cross product of the two sides, ordered smaller first, under row
	 * forceind. Equal labels are skipped except -1 with -1, the both-sides wildcard. A pair
	 * already present keeps its first row, so an earlier config line wins over a later one naming
	 * the same pair.
	 */
	private void getBoundariesUpdateMap(String[] nums, int forceind) {
		int[] a1 = parseSingleSideBndString(nums[0]);
		int[] a2 = parseSingleSideBndString(nums[1]);
		for (int i=0;i<a1.length;i++){
			for (int j=0;j<a2.length;j++){
				int n1 = a1[i];
				int n2 = a2[j];
				Point2i thisbnd;
				if (n1<n2)
					thisbnd = new Point2i(n1, n2);
				else if (n1>n2)
					thisbnd = new Point2i(n2, n1);
				else{
					if (n1==-1&&n2==-1)
						thisbnd = new Point2i(n1, n2); // special case
					else
						continue;
				}
				if(!boundmap.containsKey(thisbnd)){
					boundmap.put(thisbnd,forceind);
				}
			}
		}
	}
	/**
	 * Parses part of a neighborhood expression into a list of numbers
	 * @param s
	 * @return
	 */
	private int[] parseSingleSideBndString(String s) {
		// A side is a bracketed list parsed by VectorParser.parseInt, a '*' wildcard, or one
		// integer; an empty string throws at charAt(0).
		int [] bndlabs = null;
		if (s.charAt(0) == '['){
			String objstrbnds = s.substring(1,s.indexOf(']'));
			bndlabs = VectorParser.parseInt(objstrbnds);
		}else if(s.charAt(0)=='*'){
			// -1 marks a wildcard, expanded later by updateAsterisk
			bndlabs = new int[1];
			bndlabs[0]=-1;
			hasAsterisk=true;
		}else{
			bndlabs = new int[1];
			bndlabs[0] = Integer.parseInt(s);
		}
		return bndlabs;
	} 
	
	
	/**
	 * Appends zero rows of numw entries until row bndind exists, then sets entry ind from cell j.
	 * Example: a list of size 2 with bndind 4 and numw 3 gains three zero rows, and then row 4 is
	 * set. An ind of numw or more throws ArrayIndexOutOfBoundsException.
	 */
	private static void updateBoundaries(ArrayList<float[]> flist, int bndind, int numw,  int ind, int j,String[] strs){
		if (flist.size()<=bndind){
			while(flist.size()<=bndind){
				flist.add(new float[numw]);
			}			
		}
		flist.get(bndind)[ind] = Float.parseFloat(strs[j]);
	}
	/**
	 * Integer counterpart for WidthI columns; a cell like 1.5 throws NumberFormatException.
	 */
	private static void updateBoundariesInt(ArrayList<int[]> flist, int bndind, int numw,  int ind, int j,String[] strs){
		if (flist.size()<=bndind){
			while(flist.size()<=bndind){
				flist.add(new int[numw]);
			}			
		}
		flist.get(bndind)[ind] = Integer.parseInt(strs[j]);
	}	
	/**
	 * Pads the list with zeros up to bndind, like updateBoundaries, so a row's value follows its
	 * line number even after a blank line.
	 */
	private static void updateBoundariesSingle(ArrayList<Float> flist, int bndind,int j,String[] strs){
		while(flist.size()<=bndind) flist.add(0f);
		flist.set(bndind, Float.parseFloat(strs[j]));
	}
	
	public static float[][] fromObjForces(float[][] objbal, int[] objlist) {
		return null;
	}
	public static float[][] fromObjForces(float[] objbal, int[] objlist) {
		return null;
	}
	
}
