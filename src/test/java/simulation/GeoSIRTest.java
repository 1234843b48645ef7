/*
 * Checks the location-structured SIR simulations: runs to extinction, migration counts, seasonal
 * rates, likelihood output and the tree and trajectory files they write. The shared helper run
 * fixes the static seed and random stream before each simulation, so every test sees the same
 * draws, and file names carry the seed 7.
 */
package simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class GeoSIRTest {

	static final int POP = 100;
	/**
	 * Three locations at the same coordinates; only their label characters differ.
	 */
	static Location[] Locs = {new Location(0, 0, 'T'), new Location(0, 0, 'N'), new Location(0, 0, 'S')};

	/**
	 * Six entries, one for each ordered pair of distinct locations among three, all given the same
	 * rate.
	 */
	static double[] migMatrix(double rate) {
		double[] m = new double[6];
		Arrays.fill(m, rate);
		return m;
	}

	/**
	 * Runs from one infected in location 0 of three, with seed 7.
	 */
	static Trajectory[] run(geoSIR sir) {
		// The seed is reset together with the stream because the output file names below, such as
		// Tree7.tex, use the seed.
		geoSIR.seed = 7;
		geoSIR.random = new Random(7);
		// 99 + 100 + 100 susceptibles plus the single infected make 3 * POP, which the sum check
		// below requires to stay unchanged.
		sir.initialize(new int[] {POP - 1, POP, POP}, new int[] {1, 0, 0}, 0);
		Trajectory[] t = sir.simulate(geoSIR.random, 500, POP);
		assertTrue(sir.extinct);
		assertEquals(3 * POP, sir.sums[0] + sir.sums[1] + sir.sums[2]);
		return t;
	}

	static geoSIRS geoSIRS() {
		return new geoSIRS(0.25, 2.0 / POP, 0, 0, 1 / 365.0, 3, migMatrix(0.005), 1.0, Locs, 0.1);
	}

	static String read(String name) throws Exception {
		return Files.readString(Path.of(name));
	}

	@Test
	public void geoSIRSMigratesAndDrawsSampleTrees() throws Exception {
		geoSIRS sir = geoSIRS();
		Trajectory[] t = run(sir);
		assertTrue(Arrays.stream(sir.migsDone).sum() > 0);
		sir.drawSampleTreesWithTrajs(POP, t, geoSIR.random, 500);
		String tex = read("sampleTrees7.tex");
		assertTrue(tex.split("begin\\{tikzpicture").length > 2 && tex.endsWith("\\end{document}\n"));
	}

	@Test
	public void geoSIRSDrawTreeWritesNexusAndTikz() throws Exception {
		geoSIRS sir = geoSIRS();
		run(sir);
		sir.drawTree(0, 0, true, true, sir.time);
		assertTrue(read("sampleTree.tree").startsWith("#NEXUS"));
		assertTrue(read("Tree7.tex").endsWith("\\end{document}\n"));
	}

	@Test
	public void seasonalGeoSIRRecoversEveryInfection() {
		// Cleared so that the only value parsed below is the one this run appends.
		geoSIR.Ls = "";
		seasonalGeoSIR sir = new seasonalGeoSIR(0.25, 2.0 / POP, 0, 0, 3, migMatrix(0.005), 0.5, Locs);
		run(sir);
		assertEquals(0, sir.sums[1]);
		// The recovered outnumber the counted infections by one because the seeding infected also
		// recovers.
		assertEquals(sir.infCount + 1, sir.sums[2]);
		assertEquals(sir.recCount, sir.sums[2]);
		// the run's history gives one finite log-likelihood
		double logL = Double.parseDouble(geoSIR.Ls.trim());
		assertTrue(Double.isFinite(logL) && logL < 0);
		// location 1 is in the north
		assertTrue(sir.seasonalBeta(0, 1) > sir.seasonalBeta(180, 1));
	}

	@Test
	public void drawTreesWritesTreeWithTrajectories() throws Exception {
		geoSIR sir = new seasonalGeoSIR(0.25, 2.0 / POP, 0, 0, 3, migMatrix(0.005), 0.5, Locs);
		sir.drawTrees(POP, run(sir), geoSIR.random, 500);
		String tex = read("TreeTraj7.tex");
		// Splitting on the opening gives three parts, that is, two pictures in the document.
		assertEquals(3, tex.split("begin\\{tikzpicture").length);
		assertTrue(tex.endsWith("\\end{document}\n"));
	}

	@Test
	public void migrationMovesAnInfectedToAnotherLocation() {
		// entry 3: from location 1 to the second of the others, 2; entry 4: from 2 to the first, 0
		geoSIR sir = new geoSIR(0, 0, 0, 0, 3, new double[] {0, 0, 0, 1, 1, 0}, 1.0);
		// Only migration rates are non-zero, so the lone infected in location 1 can only move;
		// each location prints as [S, I, R].
		sir.initialize(new int[] {5, 5, 5}, new int[] {0, 1, 0}, 0);
		Random random = new Random(1);
		sir.step(random, 100);
		assertEquals("[5, 0, 0] [5, 0, 0] [5, 1, 0]", sir.toString());
		sir.step(random, 100);
		assertEquals("[5, 1, 0] [5, 0, 0] [5, 0, 0]", sir.toString());
		assertEquals("[0, 0, 0, 1, 1, 0]", Arrays.toString(sir.migsDone));
		sirEvent e = sir.events.get(1);
		assertEquals("migration 2 0", e.type + " " + e.pop + " " + e.pop2);
		// no rate is left from location 0
		sir.step(random, 100);
		assertTrue(sir.extinct);
	}

	@Test(timeout = 5000)
	public void runEndsAtExtinctionOrMaxTime() {
		// Only the first rate is set, and the result below shows the single infected recovering
		// while S stays 5.
		geoSIR sir = new geoSIR(1, 0, 0, 0, 1, null, 0);
		sir.initialize(new int[] {5}, new int[] {1}, 0);
		// The run must end at extinction long before the huge maxTime, or the test times out.
		sir.simulate(new Random(1), 1e9, 6);
		assertTrue(sir.extinct && sir.time < 1e9);
		assertEquals("[5, 0, 1]", sir.toString());
		// a leap lands on maxTime, where the next would be 0 long
		sir = new SIRTauLeap(0.01, 0, 0, 0, 6);
		sir.initialize(new int[] {5}, new int[] {1}, 0);
		sir.simulate(new Random(1), 1, 6);
		// The clock stops exactly on maxTime instead of leaping past it.
		assertEquals(1, sir.time, 0);
	}
}
