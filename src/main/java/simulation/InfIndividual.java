/*
 * A genealogy node linked both ways: it holds its parent, and the parent keeps a list of its
 * children. This lets ancestry be walked upward while branch points are detected from child
 * counts.
 */
package simulation;

import java.util.LinkedList;
import java.util.List;

import wrightFisher.Generation;
import wrightFisher.Individual;

public class InfIndividual extends Individual {
	InfIndividual parent;
	List<InfIndividual> children = new LinkedList<InfIndividual>();
	Generation generation;

	public InfIndividual(InfIndividual parent, Generation generation) {
		// The superclass receives a new Individual and Generation(0); the methods here use this
		// class's own parent, children and generation fields.
		super(new Individual(null,new Generation(0)),new Generation(0));
		this.parent = parent;
		this.generation = generation;
		if (parent != null) {
			parent.addChild(this);
		}
	}

	/**
	 * A parent can be set only once; if one is already set this throws IllegalArgumentException,
	 * and passing null leaves the parent unset.
	 */
	void setParent(InfIndividual newParent) {
		if (this.parent==null) {
			parent = newParent;
			if (parent!=null) {
				parent.addChild(this);
			}
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	InfIndividual getParent() {
		return parent;
	}

	void addChild(InfIndividual i) {
		children.add(i);
	}

	int getIndex() {
		return generation.getIndex(this);
	}

	/**
	 * Walks up through ancestors that have exactly one child and returns the first with more than
	 * one, or null on reaching a parentless node. For example, if the parent has one child and the
	 * grandparent has two, it returns the grandparent.
	 */
	public InfIndividual getPreviousConcestor() {
		if (parent == null) {
			return null;
		}

		if (parent.children.size() > 1) {
			return parent;
		}
		else {
			return parent.getPreviousConcestor();
		}
	}
}
