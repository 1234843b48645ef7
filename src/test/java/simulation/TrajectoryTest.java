/*
 * Checks how Trajectory records points and copies its input, and how trajectories and paths turn
 * into TikZ draw commands with registered colours and a document frame.
 */
package simulation;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;

import org.junit.Test;

public class TrajectoryTest {

	@Test
	public void stepHoldsPreviousStateAndArraysAreCopied() {
		double[] state = {1, 2};
		Trajectory t = new Trajectory(0, state);
		// Changing the array after construction must not alter the stored first point.
		state[0] = 4;
		// step records the old value at the new time before the new one, which gives the staircase
		// times 0, 3, 3.
		t.step(3, state);
		state[0] = 7;
		t.add(5, state);
		t.closeTrajectory();
		assertArrayEquals(new double[] {0, 3, 3, 5}, t.times, 0);
		assertArrayEquals(new double[] {1, 1, 4, 7}, t.values[0], 0);
		assertArrayEquals(new double[] {2, 2, 2, 2}, t.values[1], 0);
	}

	@Test
	public void tikzTrajectoriesFillTheBoxWithColoursDefined() {
		Trajectory t = new Trajectory(10, new double[] {50});
		t.add(20, new double[] {50});
		t.add(30, new double[] {50});
		t.add(40, new double[] {100});
		t.setColor(0, new Color(1, 2, 3));
		StringBuilder builder = new StringBuilder();
		// Scaling maps times 10 to 40 onto 0 to 2 and values 50 to 100 onto 0 to 3, so the point
		// at time 30 lands at 2 * 20 / 30 = 1.3333.
		Trajectory.drawTikzTrajectories(new Trajectory[] {t}, null, new Dimension(2, 3), builder);
		// the inner point of the flat run is left out
		assertEquals("\\draw[c010203] (0.0000,0.0000) -- (1.3333,0.0000) -- (2.0000,3.0000);\n",
				builder.toString());
		// Colours used in drawing are collected globally, so the frame can define them before the
		// document body.
		assertTrue(Tikz.getColorString().contains("\\definecolor{c010203}{RGB}{1,2,3}\n"));
		assertTrue(Stuff.addTikzTexFrame(builder, "2", "1").toString()
				.matches("(?s)\\\\documentclass.*\\\\definecolor\\{c010203\\}.*\\\\begin\\{document\\}\n"
				+ "\\\\begin\\{tikzpicture\\}\\[x=2cm, y=1cm\\]\n\\\\draw.*\\\\end\\{document\\}\n"));
	}

	@Test
	public void longPathsAreCutIntoDrawsOfAHundredSegments() {
		// 201 points give 200 segments; y = 1e-5 prints as 0.0000 at four decimals.
		Point2D[] points = new Point2D[201];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point2D.Double(i, 1e-5);
		}
		StringBuilder builder = new StringBuilder();
		Tikz.path(points, Color.black, null, builder, "7");
		String[] draws = builder.toString().split("\n");
		assertEquals(3, draws.length);
		assertTrue(draws[0].startsWith("\\draw[c000000] (0.0000,0.0000) node[right] {7} -- (1.0000,0.0000)"));
		// The second draw repeats the join point at 99, so the pieces connect; only the first
		// carries the label node.
		assertTrue(draws[1].startsWith("\\draw[c000000] (99.0000,0.0000) -- (100.0000,0.0000)"));
		assertTrue(draws[2].endsWith("(200.0000,0.0000);"));
	}
}
