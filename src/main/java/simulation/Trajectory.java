package simulation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JFrame;

/**
 * A time series of state vectors of any number of dimensions, drawn by
 * TrajectoryPanel or as TikZ paths.
 */
public class Trajectory {

	/**
	 * Default line colours of dimensions 0, 1 and 2, repeated for further dimensions.
	 */
	static final Color[] DEFAULT_COLORS = {Color.blue, Color.red, Color.green.darker()};

	/**
	 * Number of points recorded.
	 */
	int size;

	/**
	 * Time of each point; only the first size entries are used.
	 */
	double[] times;

	/**
	 * values[d][i] is dimension d of point i.
	 */
	double[][] values;

	/**
	 * Line colour of each dimension.
	 */
	Color[] colors;

	/**
	 * Starts the trajectory with one point.
	 */
	public Trajectory(double time, double[] state) {
		times = new double[16];
		values = new double[state.length][16];
		colors = new Color[state.length];
		for (int d = 0; d < colors.length; d++) {
			colors[d] = DEFAULT_COLORS[d % DEFAULT_COLORS.length];
		}
		add(time, state);
	}

	/**
	 * Appends a point; the state is copied.
	 */
	public void add(double time, double[] state) {
		if (size == times.length) {
			times = Arrays.copyOf(times, 2 * size);
			for (int d = 0; d < values.length; d++) {
				values[d] = Arrays.copyOf(values[d], 2 * size);
			}
		}
		times[size] = time;
		for (int d = 0; d < values.length; d++) {
			values[d][size] = state[d];
		}
		size++;
	}

	/**
	 * Appends a jump: the previous state held until time, then the new state.
	 */
	public void step(double time, double[] state) {
		double[] held = new double[values.length];
		for (int d = 0; d < held.length; d++) {
			held[d] = values[d][size - 1];
		}
		add(time, held);
		add(time, state);
	}

	/**
	 * Ends the run: trims the storage to the points recorded.
	 */
	public void closeTrajectory() {
		times = Arrays.copyOf(times, size);
		for (int d = 0; d < values.length; d++) {
			values[d] = Arrays.copyOf(values[d], size);
		}
	}

	public void setColor(int dimension, Color color) {
		colors[dimension] = color;
	}

	public static void drawTrajectories(Trajectory[] ts, TrajectoryPanel panel) {
		for (Trajectory t : ts) {
			panel.addTrajectory(t);
		}
	}

	/**
	 * Appends one TikZ path per dimension of each trajectory, time on x and value on y,
	 * scaled so that all points of ts fill a box of scale.width by scale.height.
	 */
	public static void drawTikzTrajectories(Trajectory[] ts, Random random, Dimension scale, StringBuilder builder) {
		double[] b = bounds(Arrays.asList(ts));
		// a flat range is drawn at the bottom or left of the box
		double xs = scale.width / (b[1] > b[0] ? b[1] - b[0] : 1);
		double ys = scale.height / (b[3] > b[2] ? b[3] - b[2] : 1);
		for (Trajectory t : ts) {
			for (int d = 0; d < t.values.length; d++) {
				double[] v = t.values[d];
				ArrayList<Point2D> points = new ArrayList<Point2D>();
				for (int i = 0; i < t.size; i++) {
					// inner points of a flat run are left out: they add nothing to the picture
					if (i == 0 || i == t.size - 1 || v[i - 1] != v[i] || v[i] != v[i + 1]) {
						points.add(new Point2D.Double((t.times[i] - b[0]) * xs, (v[i] - b[2]) * ys));
					}
				}
				Tikz.path(points.toArray(new Point2D[0]), t.colors[d], random, builder);
			}
		}
	}

	/**
	 * The least and greatest time and value over all points: {minT, maxT, minV, maxV}.
	 */
	static double[] bounds(Iterable<Trajectory> ts) {
		double[] b = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
		for (Trajectory t : ts) {
			for (int i = 0; i < t.size; i++) {
				b[0] = Math.min(b[0], t.times[i]);
				b[1] = Math.max(b[1], t.times[i]);
				for (double[] v : t.values) {
					b[2] = Math.min(b[2], v[i]);
					b[3] = Math.max(b[3], v[i]);
				}
			}
		}
		return b;
	}

	/**
	 * The trajectories as one tikzpicture, 10 by 6 units, with the colour
	 * definitions in front.
	 */
	public static String drawPanel(Trajectory[] ts, Random random) {
		StringBuilder builder = new StringBuilder();
		drawTikzTrajectories(ts, random, new Dimension(10, 6), builder);
		return Tikz.getColorString() + "\\begin{tikzpicture}\n" + builder + "\\end{tikzpicture}\n";
	}

	public static void showPanel(TrajectoryPanel panel) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
