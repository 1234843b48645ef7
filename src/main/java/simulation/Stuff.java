package simulation;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

/**
 * Static helpers for LaTeX documents, files and rounding.
 */
public class Stuff {

	/**
	 * Makes the builder's content a complete LaTeX document that holds it in one
	 * tikzpicture with those scales, with the colours of all paths drawn so far
	 * defined in the preamble; returns the same builder.
	 */
	public static StringBuilder addTikzTexFrame(StringBuilder builder, String xscale, String yscale) {
		builder.insert(0, "\\documentclass{article}\n\\usepackage{tikz}\n" + Tikz.getColorString()
				+ "\\begin{document}\n"
				+ "\\begin{tikzpicture}[x=" + xscale + "cm, y=" + yscale + "cm]\n");
		builder.append("\\end{tikzpicture}\n\\end{document}\n");
		return builder;
	}

	/**
	 * Writes the text to the file, replacing an earlier one; if verbose, prints the file's name.
	 */
	public static void writeFile(String fileName, String text, boolean verbose) {
		try (FileWriter writer = new FileWriter(fileName)) {
			writer.write(text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (verbose) {
			System.out.println("Wrote " + fileName);
		}
	}

	/**
	 * Writes the tree as NEXUS text, for FigTree.
	 */
	public static void writeFigTree(String fileName, InfectedTree tree, boolean verbose) {
		writeFile(fileName, InfectedTree.toNexus(tree), verbose);
	}

	/**
	 * One tikzpicture of the tree, x scale scale[0] and y scale scale[1], with its colour
	 * definitions first and a paragraph break after it.
	 */
	public static String writeTikzTree(InfectedTree tree, double[] scale, Boolean drawLabels, Random random) {
		StringBuilder builder = new StringBuilder();
		String colors = tree.tikzTree(builder, random, drawLabels);
		return colors + "\\begin{tikzpicture}[x=" + scale[0] + "cm, y=" + scale[1] + "cm]\n"
				+ builder + "\\end{tikzpicture}\n\n";
	}

	public static double round(double value, int places) {
		double factor = Math.pow(10, places);
		return Math.round(value * factor) / factor;
	}
}
