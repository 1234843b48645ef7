package wrightFisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Generation {
	int index;
	List<Individual> individuals = new ArrayList<Individual>();
	String label;

	public Generation(int index) {
		this.index = index;
	}

	/**
	 * Returns the individual's position in this generation, or -1 if it is not in it.
	 */
	public int getIndex(Individual i) {
		return individuals.indexOf(i);
	}

	/**
	 * Gives count randomly chosen individuals of this generation (all different when distinct
	 * is set) the mark, and every ancestor of theirs back to generation 0.
	 */
	public void markBackwards(int mark, int count, Random random, boolean distinct) {
		List<Individual> pool = new ArrayList<Individual>(individuals);
		for (int k = 0; k < count; k++) {
			Individual i = distinct ? pool.remove(random.nextInt(pool.size()))
					: individuals.get(random.nextInt(individuals.size()));
			while (i != null) {
				i.mark = mark;
				i = i.parent;
			}
		}
	}

	/**
	 * Sets the label drawn beside this generation.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
}
