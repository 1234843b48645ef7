/*
 * Runs the tau-leaping SIR model's main, checks its printed final states, average and files, and
 * tests leap bounds and the Poisson log-likelihood of an epidemic history. Static accumulators on
 * geoSIR are reset first, because main appends to them.
 */
package simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class SIRTauLeapTest {

	/**
	 * Parses the comma-separated numbers between the first '[' and the first ']' of a printed
	 * line.
	 */
	static double[] numbers(String line) {
		String[] s = line.substring(line.indexOf('[') + 1, line.indexOf(']')).split(", ");
		double[] n = new double[s.length];
		for (int j = 0; j < s.length; j++) {
			n[j] = Double.parseDouble(s[j]);
		}
		return n;
	}

	/**
	 * main's 100 runs; headless, only its last call, the window, cannot open.
	 */
	@Test
	public void runsAverageAndWriteTheirFiles() throws Exception {
		// Reset so that the log-likelihoods written come only from this call of main.
		geoSIR.LSum = new double[2];
		geoSIR.Ls = "";
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output is captured to parse the lines main prints, and restored in finally even
		// if main fails.
		System.setOut(new PrintStream(buffer));
		try {
			SIRTauLeap.main(new String[0]);
		} catch (HeadlessException e) {
		} finally {
			System.setOut(out);
		}
		double[] mean = new double[3], average = null;
		int runs = 0;
		for (String line : buffer.toString().split("\n")) {
			if (line.startsWith("Final state = ")) {
				double[] n = numbers(line);
				// Every final state must keep the population of 100.
				assertEquals(100, n[0] + n[1] + n[2], 0);
				for (int j = 0; j < 3; j++) {
					// Each run adds a hundredth of its final state, so after 100 runs this holds
					// the mean.
					mean[j] += n[j] / 100;
				}
				runs++;
			} else if (line.startsWith("Average: ")) {
				average = numbers(line);
			}
		}
		assertEquals(100, runs);
		for (int j = 0; j < 3; j++) {
			assertEquals(mean[j], average[j], 1e-9);
		}
		List<String> logL = Files.readAllLines(Path.of("logL.log"));
		// One finite log-likelihood line is expected per run.
		assertEquals(100, logL.size());
		for (String l : logL) {
			assertTrue(Double.isFinite(Double.parseDouble(l)));
		}
		// The last run, numbered 99, writes a LaTeX document named with the seed.
		assertTrue(Files.readString(Path.of("geoSIR_" + geoSIR.seed + "_99")).endsWith("\\end{document}\n"));
	}

	/**
	 * Infection 1 * 99 * 1 against recovery 0.01 gives a leap of 50 and a mean of 4950
	 * infections among 99 susceptibles.
	 */
	@Test
	public void infectionsNeverExceedTheSusceptibles() {
		SIRTauLeap sir = new SIRTauLeap(0.01, 1, 0, 0, 100);
		sir.initialize(new int[] {99}, new int[] {1}, 0);
		sir.step(new Random(1), 1000);
		// The Poisson mean of 4950 far exceeds the 99 susceptibles, yet S must not go negative.
		assertTrue(sir.X[0] >= 0);
	}

	@Test
	public void logLikelihoodIsPoissonOfInfectionsAndRecoveries() {
		// The rates giving the comment's means are 0.1 for infection and 0.5 for recovery: 0.1 * 9
		// * 1 * 0.5 = 0.45 and 0.5 * 1 * 0.5 = 0.25 over the first half unit, then 0.1 * 7 * 2 * 1
		// = 1.4 and 0.5 * 2 * 1 = 1.
		epiHistory history = new epiHistory(3, 0.1, 0.5);
		history.add(0, new int[] {9, 1, 0});
		history.add(0.5, new int[] {7, 2, 1});
		history.add(1.5, new int[] {7, 0, 3});
		history.add(2, new int[] {7, 0, 3});
		// 2 infections of mean 0.45, 1 recovery of mean 0.25; 0 of mean 1.4, 2 of mean 1; then
		// none of mean 0, which adds nothing.
		double expected = 2 * Math.log(0.45) - 0.45 - Math.log(2) + Math.log(0.25) - 0.25 - 1.4 - 1 - Math.log(2);
		assertEquals(expected, history.logLikelihood(), 1e-12);
	}
}
