package simulation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class RSIRTest {

	/**
	 * Forward states that vary in one coordinate use their frequency. The first draw stays at end,
	 * where nothing leads back to start, so the walk starts again from end.
	 */
	@Test(timeout = 5000)
	public void frequencyAndRestart() {
		SIRState start = new SIRState(5, 1, 0, 0);
		SIRState end = new SIRState(4, 1, 1, 1);
		List<List<SIRState>> forward = Arrays.asList(
				Arrays.asList(start, new SIRState(4, 2, 0, 0.5), new SIRState(4, 2, 0, 1)),
				Arrays.asList(start, new SIRState(4, 1, 1, 0.5), end));
		Random random = new Random() {
			double[] u = {0, 0.99, 0.5};
			int n;

			@Override
			public double nextDouble() {
				return u[n++];
			}
		};
		List<SIRState> states = new RSIR(start, end, 0.1, 0.5, forward, 0.5, random).runSample(3);
		assertEquals("[(0.0, 5, 1, 0), (0.5, 4, 2, 0), (1.0, 4, 1, 1)]", states.toString());
	}
}
