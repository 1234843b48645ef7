package wrightFisher;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Draws a Wright-Fisher population as a TikZ picture: every individual as a small circle, a thin
 * grey line from each to its parent and the lineages carrying the mark in bold black.
 */
public class WrightFisherTreeTikz {
	/** Room in cm on either side of the population for the labels. */
	static final double LABEL_SPACE = 0.6;

	WrightFisher wf;
	int mark;
	double widthInCm;
	double heightInCm;
	String[] coalescentLabels = new String[0];
	double genStep;
	double indStep;
	/** true: generations run left to right; false: top to bottom. */
	public boolean orientateHorizontal = true;

	public WrightFisherTreeTikz(WrightFisher wf, int mark, double widthInCm, double heightInCm) {
		this.wf = wf;
		this.mark = mark;
		this.widthInCm = widthInCm;
		this.heightInCm = heightInCm;
	}

	/**
	 * Labels for the generations where marked lineages merge, in order going back in time.
	 */
	public void setCoalescentLabels(String[] labels) {
		coalescentLabels = labels;
	}

	/**
	 * Appends one tikzpicture of widthInCm by heightInCm. Generation labels are drawn below
	 * (horizontal) or right of (vertical) their generation, coalescent labels above or left.
	 */
	public void generateTikz(StringBuilder builder) {
		Generation[] generations = wf.generations;
		double across = orientateHorizontal ? heightInCm : widthInCm;
		genStep = (orientateHorizontal ? widthInCm : heightInCm) / generations.length;
		indStep = (across - 2*LABEL_SPACE) / generations[0].individuals.size();
		double radius = 0.3*Math.min(genStep, indStep);

		builder.append("\\begin{tikzpicture}\n");
		builder.append(String.format(Locale.US, "\\path[use as bounding box] (0,0) rectangle (%.3f,%.3f);\n",
				widthInCm, heightInCm));
		// All lines to parents in grey first, then the marked lineages on top.
		for (boolean marked : new boolean[] {false, true}) {
			for (Generation generation : generations) {
				for (Individual i : generation.individuals) {
					if (i.parent != null && (!marked || i.mark == mark)) {
						builder.append("\\draw[" + (marked ? "very thick" : "thin,gray") + "] "
								+ point(i) + " -- " + point(i.parent) + ";\n");
					}
				}
			}
		}
		for (Generation generation : generations) {
			for (Individual i : generation.individuals) {
				builder.append("\\draw[" + (i.mark == mark ? "fill=black" : "gray,fill=white") + "] " + point(i)
						+ String.format(Locale.US, " circle (%.3f);\n", radius));
			}
			if (generation.label != null) {
				builder.append("\\node at " + point((generation.index + 0.5)*genStep, across - LABEL_SPACE/2)
						+ " {" + generation.label + "};\n");
			}
		}
		// Going back in time, marked lineages merge in generation g-1 when marked individuals of
		// generation g share a parent.
		int l = 0;
		for (int g = generations.length - 1; g > 0 && l < coalescentLabels.length; g--) {
			int marked = 0;
			Set<Individual> parents = new HashSet<Individual>();
			for (Individual i : generations[g].individuals) {
				if (i.mark == mark) {
					marked++;
					parents.add(i.parent);
				}
			}
			if (parents.size() < marked) {
				builder.append("\\node at " + point((g - 0.5)*genStep, LABEL_SPACE/2)
						+ " {" + coalescentLabels[l++] + "};\n");
			}
		}
		builder.append("\\end{tikzpicture}\n");
	}

	String point(Individual i) {
		return point((i.generation.index + 0.5)*genStep, LABEL_SPACE + (i.generation.getIndex(i) + 0.5)*indStep);
	}

	/**
	 * along runs with the generations, across with the individuals of a generation, from the top
	 * (horizontal) or the left (vertical).
	 */
	String point(double along, double across) {
		double x = orientateHorizontal ? along : across;
		double y = heightInCm - (orientateHorizontal ? across : along);
		return String.format(Locale.US, "(%.3f,%.3f)", x, y);
	}
}
