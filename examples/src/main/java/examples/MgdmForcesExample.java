/*
 * Loads boundary forces from a configuration file, fills in its asterisk rows over the labels that
 * the loaded boundaries mention, and prints each boundary with its weights. A second file, if
 * given, is read as an object configuration into a separate MgdmBoundaryForces and printed the
 * same way.
 */
package examples;

import edu.jhu.ece.iacl.algorithms.MGDM.MgdmBoundaryForces;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2i;

/**
 * Example of the MGDM boundary-force library: reads a force-configuration file (and optionally an
 * object-configuration file) and prints every boundary with its weights.
 * Usage: MgdmForcesExample forces.txt [objects.txt]
 */
public class MgdmForcesExample {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: MgdmForcesExample forces.txt [objects.txt]");
			System.exit(1);
		}
		MgdmBoundaryForces forces = new MgdmBoundaryForces(new File(args[0]));
		// Expands "*" rows over the labels that the file names.
		List<Integer> labels = new ArrayList<Integer>();
		// Labels are gathered in order of first appearance, without duplicates; negative entries
		// are left out.
		for (Point2i p : forces.getBoundarySet()) {
			if (p.x >= 0 && !labels.contains(p.x)) labels.add(p.x);
			if (p.y >= 0 && !labels.contains(p.y)) labels.add(p.y);
		}
		forces.updateAsterisk(labels.stream().mapToInt(Integer::intValue).toArray());
		print("Boundaries of " + args[0], forces);
		if (args.length > 1) {
			MgdmBoundaryForces objForces = new MgdmBoundaryForces();
			objForces.boundaryConfigFromObjectConfig(new File(args[1]));
			print("Boundaries of " + args[1], objForces);
		}
	}

	private static void print(String title, MgdmBoundaryForces forces) {
		System.out.println("== " + title);
		List<Point2i> bounds = new ArrayList<Point2i>(forces.getBoundarySet());
		// Sorting by x, then by y, gives a fixed print order whatever order the boundary set
		// yields.
		bounds.sort((a, b) -> a.x != b.x ? Integer.compare(a.x, b.x) : Integer.compare(a.y, b.y));
		for (Point2i p : bounds) {
			if (p.x < 0) continue;
			// Each boundary prints as (y,x), and its weights are queried with y first to match. A
			// kind of weight is printed only when the forces report having it.
			String s = "(" + p.y + "," + p.x + ")";
			if (forces.hasPressureWeight())
				s += " pressure=" + forces.getPressureWeight(p.y, p.x);
			if (forces.hasCurvatureWeight())
				s += " curvature=" + forces.getCurvatureWeight(p.y, p.x);
			float[] region = forces.hasRegionWeight() ? forces.getRegionWeight(p.y, p.x) : new float[0];
			for (int i = 0; i < region.length; i++)
				s += " region" + i + "=" + region[i] + " (threshold " + forces.getRegionThresh(p.y, p.x, i) + ")";
			if (forces.hasBoundaryFeatureFieldWeight())
				s += " boundaryField=" + forces.getBoundaryFeatureFieldWeight(p.y, p.x);
			System.out.println(s);
		}
	}
}
