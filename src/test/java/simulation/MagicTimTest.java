/*
 * Conditions an SIR run of total population 200 to join a fixed start and end state, and checks
 * the sampled path.
 */
package simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Random;

import org.junit.Test;

public class MagicTimTest {

	/** A conditioned trajectory joins start and end with possible SIR moves. */
	@Test(timeout = 10000)
	public void computeCondition() {
		SIRState start = new SIRState(150, 20, 30, 0);
		SIRState end = new SIRState(145, 22, 33, 1);
		Random random = new Random(1);
		MagicTim magicTim = new MagicTim(1. / 600, 1. / 7, start, end, 200, 11, random);
		List<SIRState> states = magicTim.computeCondition(6, 1, 0.01, random).get(0).states;
		assertEquals(6, states.size());
		assertEquals("(0.0, 150, 20, 30)", states.get(0).toString());
		assertEquals("(1.0, 145, 22, 33)", states.get(5).toString());
		for (int i = 1; i < states.size(); i++) {
			SIRState a = states.get(i - 1), b = states.get(i);
			// Every step may only lose susceptibles and gain recovered, with the total of 200
			// kept.
			assertTrue(b.S <= a.S && b.R >= a.R && b.S + b.I + b.R == 200);
			// Six states over the interval from 0 to 1 give five equal steps of 0.2.
			assertEquals(0.2 * i, b.time, 1e-12);
		}
	}
}
