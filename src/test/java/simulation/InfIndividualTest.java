/*
 * Builds a small parent-linked genealogy and checks that getPreviousConcestor skips single-child
 * ancestors.
 */
package simulation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class InfIndividualTest {

	@Test
	public void previousConcestorIsNearestAncestorWithMoreThanOneChild() {
		InfIndividual root = new InfIndividual(null, null);
		InfIndividual a = new InfIndividual(root, null);
		InfIndividual b = new InfIndividual(a, null);
		// This second child makes a a branching point, while b keeps one child, so d's search
		// passes over b.
		new InfIndividual(a, null);
		InfIndividual d = new InfIndividual(b, null);
		assertSame(a, d.getPreviousConcestor());
		assertNull(a.getPreviousConcestor());
		assertNull(root.getPreviousConcestor());
	}
}
