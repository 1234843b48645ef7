/*
 * Simulates a Wright–Fisher population, draws one coalescent tree within it, and writes the result
 * as a TikZ fragment to coalescentTree.tex. It marks lineages backwards from the final generation.
 * It then gives the population to the TikZ renderer with six time labels in horizontal layout and
 * writes out the generated text.
 */
package simulation;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

import wrightFisher.Generation;
import wrightFisher.WrightFisher;
import wrightFisher.WrightFisherTreeTikz;

public class GenerateCoalescentTree {

	////////////////////////////////////////////////////////////
	//                       MAIN
	////////////////////////////////////////////////////////////

	public static void main(String[] args) throws IOException {
		// Fixed seed 13 reproduces the same population and figure on every run. The same Random
		// feeds both the simulation and the marking.
		Random random = new Random(13);

		int generations = 48;
		int N = 24;
		double widthInCm = 14;
		double heightInCm = 8;
		WrightFisher wrightFisher = new WrightFisher(generations,N,random);
		// Generations are indexed from 0, so generations-1 is the last one.
		Generation last = wrightFisher.getGeneration(generations-1);
		last.markBackwards(1,6,random,true);
		WrightFisherTreeTikz wrightFisherTree = new WrightFisherTreeTikz(wrightFisher,1,widthInCm,heightInCm);
		String[] labels = {"$t_1$","$t_2$","$t_3$","$t_4$","$t_5$","$t_6$"};
		// Six labels are passed here; markBackwards above was also given 6.
		wrightFisherTree.setCoalescentLabels(labels);
		wrightFisherTree.orientateHorizontal = true;
		StringBuilder builder = new StringBuilder();
		wrightFisherTree.generateTikz(builder);

		// The output has no document preamble, so it is not a standalone LaTeX file.
		PrintWriter familyTreeWriter = new PrintWriter(new FileWriter("coalescentTree.tex"));
		familyTreeWriter.write(builder.toString());
		familyTreeWriter.flush();
		familyTreeWriter.close();
	}
}
