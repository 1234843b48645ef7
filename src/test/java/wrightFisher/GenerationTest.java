/*
 * Builds a Wright-Fisher population, marks the last generation backwards with mark 2, and checks
 * that marks reach every generation along parent links.
 */
package wrightFisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class GenerationTest {

	@Test
	public void markBackwardsMarksDistinctIndividualsAndAllTheirAncestors() {
		Random random = new Random(5);
		WrightFisher wf = new WrightFisher(10, 8, random);
		wf.getGeneration(9).markBackwards(2, 8, random, true);
		for (Individual i : wf.getGeneration(9).individuals) {
			// Every individual of the last generation must carry the mark.
			assertEquals(2, i.mark);
		}
		for (Generation g : wf.generations) {
			boolean marked = false;
			for (Individual i : g.individuals) {
				if (i.mark == 2) {
					marked = true;
					// A marked individual's parent must be marked too, unless it has none.
					assertTrue(i.parent == null || i.parent.mark == 2);
				}
			}
			assertTrue(marked);
		}
	}
}
