/*
 * Runs the two coalescent tree generators' main methods and checks the LaTeX files they write to
 * the working directory. One file is a bare tikzpicture and the other a full document, and each
 * must carry its time labels.
 */
package simulation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CoalescentTreeTest {

	@Test
	public void coalescentTreeIsTikzWithMergerLabels() throws Exception {
		GenerateCoalescentTree.main(new String[0]);
		String tex = Files.readString(Path.of("coalescentTree.tex"));
		// The bare picture must begin and end with the environment, with a trailing newline after
		// its closing line.
		assertTrue(tex.startsWith("\\begin{tikzpicture}") && tex.endsWith("\\end{tikzpicture}\n"));
		// Seed 13 gives four merger generations; six lineages never give a sixth.
		for (int l = 1; l <= 4; l++) {
			assertTrue(tex.contains("{$t_" + l + "$}"));
		}
		assertFalse(tex.contains("$t_6$"));
	}

	@Test
	public void serialCoalescentTreeIsDocumentWithGenerationLabels() throws Exception {
		GenerateSerialCoalescentTree.main(new String[0]);
		String tex = Files.readString(Path.of("serialCoalescentTree.tex"));
		assertTrue(tex.startsWith("\\documentclass") && tex.contains("\\begin{tikzpicture}")
				&& tex.endsWith("\\end{document}"));
		for (int l = 0; l < 3; l++) {
			// The serial labels put the index in braces, as t_{0}, unlike the bare t_1 form
			// checked above.
			assertTrue(tex.contains("{$t_{" + l + "}$}"));
		}
	}
}
