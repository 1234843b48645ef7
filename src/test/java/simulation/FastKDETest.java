package simulation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FastKDETest {

	/** The fast expansion matches the exact sum on the five states of FastKDE.main. */
	@Test
	public void kdeApproximatesSlowkde() {
		int[][] states = {{75, 75}, {50, 50}, {100, 100}, {50, 100}, {100, 50}};
		FastKDE kde = new FastKDE(states, 0.01);
		for (int s = 0; s < 150; s += 5) {
			for (int r = 0; r < 150; r += 5) {
				int[] x = {s, r};
				assertEquals(kde.slowkde(kde.mahalanobis(x)), kde.getDensity(x), 1e-3);
			}
		}
	}
}
