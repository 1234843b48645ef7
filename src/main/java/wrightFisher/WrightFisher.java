package wrightFisher;

import java.util.Random;

/**
 * A Wright-Fisher population of constant size N. Each individual of generation g > 0 has a
 * parent drawn uniformly from generation g-1.
 */
public class WrightFisher {
	Generation[] generations;

	public WrightFisher(int generations, int N, Random random) {
		this.generations = new Generation[generations];
		for (int g = 0; g < generations; g++) {
			Generation generation = new Generation(g);
			for (int i = 0; i < N; i++) {
				Individual parent = (g == 0) ? null : this.generations[g-1].individuals.get(random.nextInt(N));
				generation.individuals.add(new Individual(parent, generation));
			}
			this.generations[g] = generation;
		}
	}

	public Generation getGeneration(int g) {
		return generations[g];
	}
}
