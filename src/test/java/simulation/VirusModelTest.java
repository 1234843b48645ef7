/*
 * Runs the basic, tau-leaping and genetic virus models, checks their final times and log states,
 * and paints their trajectories on a TrajectoryPanel to count pixels of the expected colours.
 * Runners are checked to repeat simulate from time 0.
 */
package simulation;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.Test;

public class VirusModelTest {

	/** Pixels of that colour in the panel painted at its preferred size. */
	static int pixels(TrajectoryPanel panel, Color color) {
		// The panel is sized to its preferred size before painting into an RGB image; only exact
		// colour matches are counted.
		panel.setSize(panel.getPreferredSize());
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		panel.paint(g);
		g.dispose();
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
			}
		}
		return n;
	}

	static double last(Trajectory t, int d) {
		// The last recorded value of dimension d.
		return t.values[d][t.size - 1];
	}

	@Test
	public void basicVirusModelPlotsLogState() {
		BasicVirusModel bvm = new BasicVirusModel(0.5, 2E-7, 100000, 100, 0.1, 5);
		bvm.initialize(10000, 0, 10, 0);
		Trajectory t = bvm.simulate(new Random(1), 0.05);
		// The final point falls exactly on maxTime.
		assertEquals(0.05, t.times[t.size - 1], 0);
		double[] log = bvm.getLogState();
		for (int d = 0; d < 3; d++) {
			// The trajectory stores the log state, so its last point equals getLogState.
			assertEquals(log[d], last(t, d), 0);
		}
		// The first quantity must grow above its starting 10000.
		assertTrue(log[0] > Math.log(10000));
		TrajectoryPanel panel = new TrajectoryPanel();
		panel.addTrajectory(t);
		assertTrue(pixels(panel, Color.blue) > 100);
		assertTrue(pixels(panel, Color.green.darker()) > 100);
	}

	@Test
	public void tauLeapingRunsShowInTheirColours() {
		BasicVirusModel bvm = new BVMTauLeaping(0.5, 2E-7, 100000, 100, 0.1, 5);
		TrajectoryPanel panel = new TrajectoryPanel();
		Color[] colors = {new Color(200, 100, 0), new Color(0, 100, 200)};
		for (Color c : colors) {
			// Each run restarts from the same state and seed, and the panel keeps the earlier
			// trajectory while the next is added.
			bvm.initialize(500000, 0, 200, 0);
			Trajectory t = bvm.simulate(new Random(2), 20);
			assertEquals(20, t.times[t.size - 1], 1e-9);
			t.setColor(0, c);
			panel.addTrajectory(t);
			assertTrue(pixels(panel, c) > 100);
		}
	}

	@Test
	public void geneticModelPlotsLogOfTotals() {
		BasicVirusGeneticModel bvm = new BasicVirusGeneticModel(0.5, 2E-7, 100000, 100, 0.1, 5, 1);
		bvm.initialize(1000, 0, 10, 0);
		Trajectory[] ts = bvm.simulate(new Random(4), 0.5);
		assertEquals(4, ts.length);
		double[] log = bvm.getLogState();
		// Totals of zero are logged as 0 instead of negative infinity.
		assertEquals(Math.log(bvm.X), log[0], 0);
		assertEquals(bvm.totalY > 0 ? Math.log(bvm.totalY) : 0, log[1], 0);
		assertEquals(bvm.totalV > 0 ? Math.log(bvm.totalV) : 0, log[2], 0);
		// The first trajectory's first dimension must end above the log of its starting 1000.
		assertTrue(last(ts[0], 0) > Math.log(1000));
		TrajectoryPanel panel = new TrajectoryPanel();
		Trajectory.drawTrajectories(ts, panel);
		assertTrue(pixels(panel, Color.blue) > 100);
	}

	@Test
	public void runnersRepeatRuns() {
		final int[] runs = new int[1];
		// Counts simulate calls and checks the clock is back at 0 before each, so runs do not
		// continue one another.
		BasicVirusModel bvm = new BasicVirusModel(0.5, 2E-7, 100000, 100, 0.1, 5) {
			public Trajectory simulate(Random random, double maxTime) {
				runs[0]++;
				assertEquals(0, time, 0);
				return super.simulate(random, maxTime);
			}
		};
		bvm.getRunner(3, 10000, 0, 10, 0.01, new Random(5)).run();
		assertEquals(3, runs[0]);
		// After the runner the clock stands at its last run's maxTime.
		assertEquals(0.01, bvm.time, 0);
		BasicVirusGeneticModel genetic = new BasicVirusGeneticModel(0.5, 2E-7, 100000, 100, 0.1, 5, 1);
		genetic.getRunner(2, 1000, 0, 10, 0.01, new Random(6)).run();
		assertEquals(0.01, genetic.time, 0);
	}
}
