package simulation;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * SIR in locs locations with births, deaths and migration of infected individuals, simulated one
 * Gillespie event at a time.
 */
public class geoSIR {

	double gamma, beta, lambda, d, infMig, seasonality = 0.1;
	int locs;
	double[] migMatrix;
	int[] X, Y, Z;
	double time;
	double[] rates;
	/**
	 * Totals of X, Y and Z over the locations.
	 */
	int[] sums = new int[3];
	/**
	 * Each location's peak Y (row 0) and the time it was reached (row 1).
	 */
	double[][] Ymax;
	List<sirEvent> events = new ArrayList<sirEvent>();
	int infCount, recCount;
	/**
	 * Migrations done, indexed as the migration entries of migMatrix.
	 */
	int[] migsDone;
	boolean extinct = false;
	epiHistory history = null;

	static long seed;
	static Random random;
	/**
	 * Sums over runs with a history of the log-likelihood and of the likelihood.
	 */
	static double[] LSum = new double[2];
	/**
	 * The log-likelihood of each run with a history, one a line.
	 */
	static String Ls = "";

	/**
	 * migMatrix holds locs*(locs-1) migration rates: entry k is from location k/(locs-1) to the
	 * (k%(locs-1))th of the other locations.
	 */
	public geoSIR(double gamma, double beta, double lambda, double d, int locs, double[] migMatrix, double infMig) {
		this.gamma = gamma;
		this.beta = beta;
		this.lambda = lambda;
		this.d = d;
		this.locs = locs;
		this.migMatrix = migMatrix;
		this.infMig = infMig;
		rates = new double[locs * (3 + locs)];
	}

	public void initialize(int[] X0, int[] Y0, double time) {
		X = X0.clone();
		Y = Y0.clone();
		Z = new int[locs];
		this.time = time;
		events = new ArrayList<sirEvent>();
		infCount = 0;
		recCount = 0;
		sums = new int[3];
		Ymax = new double[2][locs];
		migsDone = new int[locs * (locs - 1)];
		extinct = false;
	}

	/**
	 * Fills rates in place: per location infection, recovery, birth and death, then the
	 * migrations, then running totals, so the last entry is the total rate.
	 */
	protected void assignRates() {
		for (int i = 0; i < locs; i++) {
			rates[i] = beta * X[i] * Y[i];
			rates[i + locs] = gamma * Y[i];
			rates[i + 2 * locs] = lambda * (X[i] + Y[i] + Z[i]);
			rates[i + 3 * locs] = d * (X[i] + Y[i] + Z[i]);
		}
		// infMig weighs the source's Y against its X.
		for (int i = 4 * locs; i < rates.length; i++) {
			int from = (i - 4 * locs) / (locs - 1);
			rates[i] = (1 - infMig) * migMatrix[i - 4 * locs] * X[from] + infMig * migMatrix[i - 4 * locs] * Y[from];
		}
		for (int i = 1; i < rates.length; i++) {
			rates[i] += rates[i - 1];
		}
	}

	/**
	 * One event. The run ends (extinct) when no location has an infected individual, no rate is
	 * left, or time passes maxTime.
	 */
	public void step(Random random, double maxTime) {
		double U = random.nextDouble();
		assignRates();
		double totalRate = rates[rates.length - 1];
		if (totalRate > 0.0) time += -Math.log(U) / totalRate;
		sums[1] = 0;
		for (int i = 0; i < locs; i++) {
			sums[1] += Y[i];
		}
		if (!(time < maxTime && sums[1] >= 1 && totalRate > 0.0)) {
			extinct = true;
			return;
		}
		int pos = Arrays.binarySearch(rates, random.nextDouble() * totalRate);
		if (pos < 0) {
			pos = -(pos + 1);
		}
		int loc = pos % locs;
		if (pos < locs) {
			if (X[loc] > 0) {
				X[loc]--;
				Y[loc]++;
				if (Y[loc] > Ymax[0][loc]) {
					Ymax[0][loc] = Y[loc];
					Ymax[1][loc] = time;
				}
				events.add(new sirEvent(time, loc, "infection"));
				infCount++;
			}
		} else if (pos < 2 * locs) {
			if (Y[loc] > 0) {
				Y[loc]--;
				Z[loc]++;
				events.add(new sirEvent(time, loc, "recovery"));
				recCount++;
			}
		} else if (pos < 3 * locs) {
			X[loc]++;
		} else if (pos < 4 * locs) {
			// removes one individual from X, Y or Z in proportion to their sizes
			double V = random.nextDouble();
			int N = X[loc] + Y[loc] + Z[loc];
			if (V < X[loc] / (double) N && X[loc] > 0) X[loc]--;
			else if (V < (X[loc] + Y[loc]) / (double) N && Y[loc] > 0) Y[loc]--;
			else if (Z[loc] > 0) Z[loc]--;
		} else {
			pos -= 4 * locs;
			int from = pos / (locs - 1);
			// the destination index skips the source location
			int to = pos % (locs - 1) + (pos % (locs - 1) < from ? 0 : 1);
			if (Y[from] > 0) {
				Y[from]--;
				Y[to]++;
				migsDone[pos]++;
				events.add(new sirEvent(time, from, to, "migration"));
			}
		}
	}

	/**
	 * Steps until the run ends or reaches maxTime and returns one trajectory of (X, Y, Z) per
	 * location. pop is not used here, nor in the drawings.
	 */
	public Trajectory[] simulate(Random random, double maxTime, int pop) {
		Trajectory[] trajectories = new Trajectory[locs];
		for (int i = 0; i < locs; i++) {
			trajectories[i] = new Trajectory(time, new double[] {X[i], Y[i], Z[i]});
		}
		record();
		while (!extinct && time < maxTime) {
			step(random, maxTime);
			for (int i = 0; i < locs; i++) {
				trajectories[i].step(time, new double[] {X[i], Y[i], Z[i]});
			}
			record();
		}
		for (Trajectory t : trajectories) {
			t.closeTrajectory();
		}
		if (history != null) {
			double logL = history.logLikelihood();
			LSum[0] += logL;
			LSum[1] += Math.exp(logL);
			Ls += logL + "\n";
		}
		return trajectories;
	}

	/**
	 * Sets sums and adds them to the history, if any.
	 */
	private void record() {
		Arrays.fill(sums, 0);
		for (int i = 0; i < locs; i++) {
			sums[0] += X[i];
			sums[1] += Y[i];
			sums[2] += Z[i];
		}
		if (history != null) history.add(time, sums);
	}

	/**
	 * Writes TreeTraj<seed>.tex: the run's transmission tree with its trajectories below.
	 */
	public void drawTrees(int pop, Trajectory[] trajectories, Random random, double maxTime) {
		InfectedTree tree = new InfectedTree(0, this, time, random);
		StringBuilder treeString = new StringBuilder();
		treeString.insert(0, tree.tikzTree(treeString, random, true));
		Stuff.addTikzTexFrame(treeString, Double.toString(Math.min(1, 12.0 / time)), Double.toString(Math.min(1, 16.0 / InfectedTree.cu)));
		treeString.insert(treeString.lastIndexOf("\\end{document}"), tikzTrajectories(trajectories, random));
		Stuff.writeFile("TreeTraj" + seed + ".tex", treeString.toString(), true);
	}

	/**
	 * Writes sampleTrees<seed>.tex: the run's tree restricted to four times spread over the run,
	 * then the trajectories.
	 */
	public void drawSampleTreesWithTrajs(int pop, Trajectory[] trajectories, Random random, double maxTime) {
		InfectedTree tree = new InfectedTree(0, this, time, random);
		double end = Math.min(time, maxTime);
		ArrayList<Double> timeScales = new ArrayList<Double>();
		for (int i = 1; i <= 4; i++) {
			timeScales.add(end * i / 5);
		}
		double peak = 0;
		for (int i = 0; i < locs; i++) {
			peak += Ymax[0][i];
		}
		double[] scale = {Math.min(1, 12.0 / end), Math.min(1, 8.0 / peak)};
		String drawing = "\\documentclass{article}\n\\usepackage{tikz}\n\\begin{document}\n";
		drawing = tree.drawSampleTrees(drawing, timeScales, scale, false, false, random);
		drawing += tikzTrajectories(trajectories, random) + "\\end{document}\n";
		Stuff.writeFile("sampleTrees" + seed + ".tex", drawing, true);
	}

	/**
	 * The trajectories as a tikzpicture 5 units high, as wide as the tree drawn over the run's
	 * time.
	 */
	private String tikzTrajectories(Trajectory[] trajectories, Random random) {
		StringBuilder builder = new StringBuilder();
		Trajectory.drawTikzTrajectories(trajectories, random, new Dimension(1, 1), builder);
		return "\n" + Tikz.getColorString() + "\\begin{tikzpicture}[xscale=" + Math.min(time, 12) + ", yscale=5]\n"
				+ builder + "\\end{tikzpicture}\n";
	}

	@Override
	public String toString() {
		String string = "";
		for (int i = 0; i < locs; i++) {
			string += (i > 0 ? " " : "") + "[" + X[i] + ", " + Y[i] + ", " + Z[i] + "]";
		}
		return string;
	}
}
