/*
 * Swing panel that collects Trajectory objects and draws them on every repaint, inside a box inset
 * by MARGIN pixels. Trajectory.bounds gives one time range and one value range that all
 * trajectories and dimensions share. addTrajectory asks for a repaint, so the plot rescales as
 * each trajectory is added.
 */
package simulation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Plots trajectories: each dimension a polyline in its colour, the axes
 * scaled to fit all points.
 */
public class TrajectoryPanel extends JPanel {

	/**
	 * Margin around the plot, in pixels.
	 */
	static final int MARGIN = 40;

	ArrayList<Trajectory> trajectories = new ArrayList<Trajectory>();

	public TrajectoryPanel() {
		setPreferredSize(new Dimension(800, 600));
		setBackground(Color.white);
	}

	public void addTrajectory(Trajectory t) {
		trajectories.add(t);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (trajectories.isEmpty()) {
			return;
		}
		double[] b = Trajectory.bounds(trajectories);
		int w = getWidth() - 2 * MARGIN, h = getHeight() - 2 * MARGIN;
		// A zero-width range divides by 1 instead, which puts every point on the left or bottom
		// edge; for example, all times 0 give x = MARGIN.
		double xs = w / (b[1] > b[0] ? b[1] - b[0] : 1);
		double ys = h / (b[3] > b[2] ? b[3] - b[2] : 1);
		g.setColor(Color.black);
		g.drawLine(MARGIN, MARGIN, MARGIN, MARGIN + h);
		g.drawLine(MARGIN, MARGIN + h, MARGIN + w, MARGIN + h);
		// The four bounds are rounded to two places: least and greatest time under the x axis,
		// least and greatest value left of the y axis.
		g.drawString(Double.toString(Stuff.round(b[0], 2)), MARGIN, MARGIN + h + 15);
		g.drawString(Double.toString(Stuff.round(b[1], 2)), MARGIN + w - 30, MARGIN + h + 15);
		g.drawString(Double.toString(Stuff.round(b[2], 2)), 2, MARGIN + h);
		g.drawString(Double.toString(Stuff.round(b[3], 2)), 2, MARGIN - 5);
		for (Trajectory t : trajectories) {
			// x and y are sized for the case where no point is skipped and are reused for each
			// dimension; only the first n entries are drawn.
			int[] x = new int[t.size];
			int[] y = new int[t.size];
			for (int d = 0; d < t.values.length; d++) {
				// points falling on the pixel of the one before are skipped
				int n = 0;
				for (int i = 0; i < t.size; i++) {
					x[n] = MARGIN + (int) Math.round((t.times[i] - b[0]) * xs);
					// Screen y grows downward, so the scaled value is subtracted from the bottom
					// edge at MARGIN + h.
					y[n] = MARGIN + h - (int) Math.round((t.values[d][i] - b[2]) * ys);
					if (n == 0 || x[n] != x[n - 1] || y[n] != y[n - 1]) {
						n++;
					}
				}
				g.setColor(t.colors[d]);
				g.drawPolyline(x, y, n);
			}
		}
	}
}
