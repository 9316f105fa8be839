/*
 * Checks how MgdmBoundaryForces reads boundary force tables: a header naming the weight columns,
 * then one row per label pair. Most tests read a shared fixture file, some read small files
 * written to temp, and one builds the forces from an object config instead. Weights are signed by
 * pair order: (2,1) gives +0.5 and (1,2) gives -0.5. Pairs missing from the table read as zero.
 * Wildcard rows take effect only after updateAsterisk receives the label list, and blank lines,
 * short rows and long rows leave each row's weights in place.
 */
package edu.jhu.ece.iacl.algorithms.MGDM;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MgdmBoundaryForcesTest {

	private static final File FORCES = new File("src/test/resources/mgdm-forces.txt");
	private static final File OBJECTS = new File("src/test/resources/mgdm-objects.txt");

	@Test
	public void forceFileGivesSignedWeightsPerLabelPair() {
		MgdmBoundaryForces f = new MgdmBoundaryForces(FORCES);
		assertEquals(3, f.numBoundaries());
		// Reversing the pair flips the sign of the same stored weight.
		assertEquals(0.5f, f.getPressureWeight(2, 1), 0f);
		assertEquals(-0.5f, f.getPressureWeight(1, 2), 0f);
		assertEquals(0.2f, f.getCurvatureWeight(3, 2), 0f);
		assertEquals(0.3f, f.getRegionWeight(2, 1, 0), 0f);
		assertEquals(-0.3f, f.getRegionWeight(1, 2)[0], 0f);
		assertEquals(0.6f, f.getRegionThresh(1, 2, 0), 0f);
		// Labels 1 and 3 share no row in the fixture, so their pressure weight reads 0.
		assertEquals(0f, f.getPressureWeight(1, 3), 0f);
		assertEquals(1, f.numBoundaryFeatureField());
		assertEquals(0, f.numField());
		assertEquals(0.1f, f.getBoundaryFeatureFieldWeight(2, 3), 0f);
	}

	@Test
	public void updateAsteriskExpandsWildcardRows() {
		MgdmBoundaryForces f = new MgdmBoundaryForces(FORCES);
		// Before expansion no pair involving label 4 has a force. After updateAsterisk with the
		// labels 1..4, the wildcard rows give label 4 its weights.
		assertFalse(f.hasForce(1, 4));
		f.updateAsterisk(new int[] {1, 2, 3, 4});
		assertTrue(f.hasForce(4, 1));
		assertEquals(0.9f, f.getPressureWeight(4, 3), 0f);
		assertEquals(-0.2f, f.getRegionWeight(4, 2, 0), 0f);
		// Rows already stated explicitly keep their own weights after the expansion.
		assertEquals(0.5f, f.getPressureWeight(2, 1), 0f);
	}

	@Test
	public void trailingBlankLineChangesNothing() throws Exception {
		File tmp = File.createTempFile("forces", ".txt");
		tmp.deleteOnExit();
		// Same content as the fixture plus two extra newlines; the whole pressure table must match
		// the fixture's.
		Files.write(tmp.toPath(), (new String(Files.readAllBytes(FORCES.toPath())) + "\n\n").getBytes());
		MgdmBoundaryForces f = new MgdmBoundaryForces(tmp);
		assertArrayEquals(new MgdmBoundaryForces(FORCES).getPressureWeight(), f.getPressureWeight(), 0f);
		assertEquals(0.4f, f.getRegionWeight(3, 2, 0), 0f);
	}

	@Test
	public void regionWeightsWithoutThresholdsGiveNoBoundaries() throws Exception {
		File tmp = File.createTempFile("forces", ".txt");
		tmp.deleteOnExit();
		// The header has a region weight column but no threshold column; such a table must yield
		// zero boundaries.
		Files.write(tmp.toPath(), "Boundary Pressure RegionW:0\n(1,2) 0.5 0.3\n".getBytes());
		assertEquals(0, new MgdmBoundaryForces(tmp).numBoundaries());
	}

	@Test
	public void rowsWithMoreOrFewerCellsKeepTheirOwnWeights() throws Exception {
		File tmp = File.createTempFile("forces", ".txt");
		tmp.deleteOnExit();
		// Row (1,2) carries an extra cell, 9.9, which must be dropped. Rows (2,3) and (4,5) lack a
		// curvature cell, which must read as 0. A blank line before (3,4) must not shift any later
		// row.
		Files.write(tmp.toPath(), "Boundary Pressure Curvature\n(1,2) 0.5 0.1 9.9\n(2,3) 0.7\n\n(3,4) 0.9 0.3\n(4,5) 1.1\n".getBytes());
		MgdmBoundaryForces f = new MgdmBoundaryForces(tmp);
		assertEquals(0.1f, f.getCurvatureWeight(1, 2), 0f);
		assertEquals(0.7f, f.getPressureWeight(3, 2), 0f);
		assertEquals(0f, f.getCurvatureWeight(2, 3), 0f);
		assertEquals(0.9f, f.getPressureWeight(4, 3), 0f);
		assertEquals(0.3f, f.getCurvatureWeight(3, 4), 0f);
		assertEquals(1.1f, f.getPressureWeight(5, 4), 0f);
		assertEquals(0f, f.getCurvatureWeight(4, 5), 0f);
	}

	@Test
	public void objectConfigGivesPairWeights() {
		// The no-argument constructor starts empty, and boundaryConfigFromObjectConfig fills the
		// pairs from the object file.
		MgdmBoundaryForces f = new MgdmBoundaryForces();
		f.boundaryConfigFromObjectConfig(OBJECTS);
		assertEquals(3, f.numBoundaries());
		assertEquals(0.2f, f.getCurvatureWeight(1, 2), 0f);
		assertEquals(0.3f, f.getCurvatureWeight(3, 1), 0f);
		assertEquals(0.5f, f.getRegionWeight(2, 1, 0), 1e-6f);
		assertEquals(0.5f, f.getRegionThresh(2, 3, 0), 0f);
	}
}
