package simulation;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Random;

import org.junit.Test;

public class SIRTest {

	/** run stops when I reaches stopI, one event at a time, and leaves start unchanged. */
	@Test
	public void runStopsAtStopI() {
		SIRState start = new SIRState(10, 1, 0, 0);
		SIR sir = new SIR(start, 1, 0, new Random(1));
		List<SIRState> states = sir.run(100, 5).states;
		assertEquals(5, states.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, states.get(i).I);
			assertEquals(10 - i, states.get(i).S);
		}
		assertEquals(5, sir.I);
		assertEquals("(0.0, 10, 1, 0)", start.toString());
	}

	/** Samples are evenly spaced, both ends included; a run that died out keeps its last state. */
	@Test
	public void runSampleKeepsLastState() {
		SIR sir = new SIR(new SIRState(0, 2, 0, 1), 1, 1000, new Random(1));
		List<SIRState> samples = sir.runSample(3, 0, 5);
		assertEquals("(1.0, 0, 2, 0)", samples.get(0).toString());
		for (int k = 1; k < 5; k++) {
			assertEquals("(" + (1 + 0.5 * k) + ", 0, 0, 2)", samples.get(k).toString());
		}
	}
}
