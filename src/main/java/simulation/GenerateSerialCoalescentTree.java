/*
 * Simulates a Wright–Fisher population and marks lineages from three generations: the last, and 10
 * and 20 generations earlier. It writes the resulting tree to serialCoalescentTree.tex as a
 * standalone LaTeX document. All marking and labelling is done before generateTikz produces the
 * text.
 */
package simulation;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

import wrightFisher.Generation;
import wrightFisher.WrightFisher;
import wrightFisher.WrightFisherTreeTikz;

public class GenerateSerialCoalescentTree {

	////////////////////////////////////////////////////////////
	//                       MAIN
	////////////////////////////////////////////////////////////

	public static void main(String[] args) throws IOException {
		// Fixed seed 13 makes the figure reproducible, and the one Random is shared by the
		// simulation and every marking call.
		Random random = new Random(13);

		int generations = 100;
		int N = 5;
		double widthInCm = 14;
		double heightInCm = 8;
		WrightFisher wrightFisher = new WrightFisher(generations,N,random);
		Generation last = wrightFisher.getGeneration(generations-1);
		last.markBackwards(1,3,random,true);
		// With 100 generations this is index 89, ten generations before the last.
		Generation lastBut10 = wrightFisher.getGeneration(generations-11);
		lastBut10.markBackwards(1,3,random,true);
		Generation lastBut20 = wrightFisher.getGeneration(generations-21);
		lastBut20.markBackwards(1,3,random,true);
		// Labels count from the earliest time: t_0 is the generation 20 back.
		last.setLabel("$t_{2}$");
		lastBut10.setLabel("$t_{1}$");
		lastBut20.setLabel("$t_{0}$");
		WrightFisherTreeTikz wrightFisherTree = new WrightFisherTreeTikz(wrightFisher,1,widthInCm,heightInCm);
		wrightFisherTree.orientateHorizontal = true;
		StringBuilder builder = new StringBuilder();
		wrightFisherTree.generateTikz(builder);

		PrintWriter familyTreeWriter = new PrintWriter(new FileWriter("serialCoalescentTree.tex"));
		// Wraps the TikZ text in a minimal article that loads tikz, so the file compiles on its
		// own.
		familyTreeWriter.write("\\documentclass{article} \n\\usepackage{tikz} \n\\begin{document} \n");
		familyTreeWriter.write(builder.toString());
		familyTreeWriter.write("\\end{document}");
		familyTreeWriter.flush();
		familyTreeWriter.close();
	}
}
