/*
 * Calls findCommonEndState and parses its last printed line, a run history, to check that the
 * returned end state matches where that run ended.
 */
package simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Test;

public class SIRgoldStandardTest {

	/** The most frequent accepted end state, and the history of a run that ended there. */
	@Test
	public void findCommonEndState() {
		SIRState start = new SIRState(80, 19, 1, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured because the history is only printed; stdout is restored in finally.
		System.setOut(new PrintStream(out));
		SIRState end;
		try {
			end = SIRgoldStandard.findCommonEndState(start, 100, 1. / 300, 1. / 7, new Random(3), 10, 500);
		} finally {
			System.setOut(stdout);
		}
		// The start state passed in must stay unchanged.
		assertEquals("(0.0, 80, 19, 1)", start.toString());
		String[] lines = out.toString().split("\n");
		String history = lines[lines.length - 1];
		assertTrue(history.startsWith("[(0.0, 80, 19, 1), ("));
		String[] last = history.substring(history.lastIndexOf('(') + 1, history.length() - 2).split(", ");
		int S = Integer.parseInt(last[1]), I = Integer.parseInt(last[2]), R = Integer.parseInt(last[3]);
		// The end state must still hold infected and more than five recovered.
		assertTrue(I > 0 && R > 5 && I + R < 100);
		assertEquals(100, S + I + R);
		assertEquals(S, end.S);
		assertEquals(I, end.I);
		assertEquals(R, end.R);
		assertEquals(10, end.time, 0);
	}
}
