package simulation;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class TreeDemoTest {

	@Test
	public void mainWritesTreeDocumentAndPrintsHeights() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			TreeDemo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String tex = new String(Files.readAllBytes(Paths.get("sampleTreeTest.tex")));
		assertTrue(tex.startsWith("\\documentclass{article}\n\\usepackage{tikz}\n"));
		assertTrue(tex.endsWith("\\end{tikzpicture}\n\\end{document}\n"));
		// branches of location 0 blue, of location 1 red, each colour defined
		assertTrue(tex.contains("\\definecolor{c0000ff}{RGB}{0,0,255}"));
		assertTrue(tex.contains("\\definecolor{cff0000}{RGB}{255,0,0}"));
		assertTrue(tex.contains("\\draw[c0000ff] ") && tex.contains("\\draw[cff0000] "));
		assertTrue(tex.contains("node {days}"));
		String[] lines = bytes.toString().trim().split("\n");
		assertEquals("15.0", lines[lines.length - 1].trim());
		// the root is the first infection, 14 time units above the last tip
		assertTrue(bytes.toString().contains(" Node i0 has height 14.0 and time 1.0"));
	}

	@Test
	public void infectedTreeSamplesAndWritesNexusAndTikz() {
		List<sirEvent> events = new ArrayList<sirEvent>();
		events.add(new sirEvent(1, 0, "infection"));
		events.add(new sirEvent(2, 0, "infection"));
		events.add(new sirEvent(3, 0, 1, "migration"));
		events.add(new sirEvent(4, 0, "recovery"));
		Random random = new Random(3);
		InfectedTree tree = new InfectedTree(0, events, 2, 5, random, false);

		String nexus = InfectedTree.toNexus(tree);
		assertTrue(nexus.startsWith("#NEXUS \nbegin trees; \ntree tree1 = [&R]("));
		assertTrue(nexus.endsWith(";\nend;"));
		// the migrant lives on to the end in location 1; one lineage recovered at 4
		assertTrue(nexus.contains("_5.0_1[&state=\"1\"]"));
		assertTrue(nexus.contains("_4.0_0[&state=\"0\"]"));

		// 1 tip over 5 intervals and 2 locations leaves a quota of 0: nothing is sampled
		assertTrue(tree.proportionalSampleTree(1, 'd', random).skip);
		// each sample has a mark of its own, so a later one holds only its own tips
		for (int i = 0; i < 10; i++) {
			assertEquals(2, tree.randomSampleTree(2).root.getLeafCount());
		}
		// at 0.5 the root's lineage alone is alive, so drawing stops there; later draws go on
		double[] scale = {1, 1};
		assertEquals("", tree.drawSampleTrees("", new ArrayList<Double>(List.of(0.5, 4.5)), scale, false, false, random));
		assertTrue(tree.drawSampleTrees("", new ArrayList<Double>(List.of(4.5)), scale, false, false, random).contains("tikzpicture"));
		// at 4.5 only the two open lineages are alive; their tips are cut at 4.5
		InfectedTree sample = tree.restrictToSampleTime(new double[] {4.5}, 450);
		assertEquals(2, sample.root.getLeafCount());
		for (InfectedTree.Node tip : sample.tipNodes) {
			assertTrue(!tip.isExternal() || tip.time == 4.5);
		}

		StringBuilder builder = new StringBuilder();
		String colors = tree.tikzTree(builder, random, true);
		assertTrue(colors.contains("\\definecolor{cff0000}"));
		assertTrue(builder.toString().contains("\\draw[cff0000] (5.0000,"));
	}
}
