package wrightFisher;

/**
 * An individual of a Wright-Fisher population. The parent is null in generation 0.
 */
public class Individual {
	Individual parent;
	Generation generation;
	int mark = 0;

	public Individual(Individual parent, Generation generation) {
		this.parent = parent;
		this.generation = generation;
	}
}
