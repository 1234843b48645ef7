package simulation;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Random;

import org.junit.Test;

public class SISTest {

	/** A rejection run is kept only when it ends with I = stopI, as SIS.main uses it. */
	@Test
	public void runEndsAtStopI() {
		SIS sis = new SIS(3, 2, 0.1, 0.1, new Random(1));
		List<SIS.SISState> states = sis.run(1, 4).states;
		assertEquals(4, states.get(states.size() - 1).I);
		assertEquals(2, states.get(0).I);
		assertEquals(1.0, sis.time, 0);
	}
}
