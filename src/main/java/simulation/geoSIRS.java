/*
 * Simulates a stochastic SIRS epidemic over several locations linked by migration, with an
 * infection rate that varies by season and hemisphere. Each call to step rebuilds a cumulative
 * rate array through assignRates, advances time by an exponential waiting time and picks one event
 * by binary search. It then updates the per-location counts X, Y and Z and logs infections,
 * recoveries and migrations to events. main repeats a run until every location has an outbreak
 * lasting to minTime, then draws trajectories with seasonal marker lines and sample trees.
 */
package simulation;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class geoSIRS extends geoSIR {
	
	/**
	 * Per-individual rate at which someone in Z loses immunity and returns to X.
	 */
	double omega;
	/**
	 * Static, so every instance shares it; it shifts the seasonal phase in seasonalBeta and is the
	 * earliest day from which marker lines are drawn.
	 */
	static double startDate = 0;
	final double seasonShift = 45;
	Location[] Locs;
	
	public geoSIRS(double gamma, double beta, double lambda, double d, double omega, int locs, double migMatrix[], double infMig,Location[] Locs, double seasonality) {
		super(gamma, beta, lambda, d, locs,migMatrix, infMig);
		this.omega = omega;
		this.Locs = Locs;
		this.seasonality = seasonality;
	}	

	protected void assignRates() {
		// per location: infection, recovery, birth, death, loss of immunity; then migrations
		rates = new double[locs * (5 + locs - 1)];
		for (int i = 0; i < locs; i++) {
			rates[i] = seasonalBeta(time,i) * X[i] * Y[i];
			rates[i + locs] = gamma * Y[i];
			rates[i + 2 * locs] = lambda * (X[i] + Y[i] + Z[i]);
			rates[i + 3 * locs] = d * (X[i] + Y[i] + Z[i]);
			rates[i + 4 * locs] = omega * Z[i];
		}

		// Entry m = i - 5*locs belongs to source location m/(locs-1); susceptibles are weighted by
		// 1 - infMig and infecteds by infMig.
		for (int i = 5*locs; i < (5 + locs - 1) * locs; i++) {
			rates[i] = (1 - infMig)*migMatrix[i - 5*locs] * X[(i - 5*locs) / (locs - 1)] + infMig*migMatrix[i - 5*locs] * Y[(i - 5*locs) / (locs - 1)];
		}
		// Running sums make the last entry the total rate and let step find the chosen event by
		// binary search.
		for (int i = 1; i < rates.length; i++) {
			rates[i] += rates[i - 1];
		}
	}
	
	public double seasonalBeta(double time, int loc){
		double seasonalBeta;
		// Northern and southern locations get a yearly sine modulation, shifted by 183 days (about
		// half a year) in the south; any other code keeps beta constant.
		switch (Locs[loc].hemisphere) {
		case 'N':
			// Example with startDate 0 and seasonality 0.1: at time 0 the phase is 2π·45/365, the
			// sine is about 0.70, so the rate is about 1.07·beta.
			seasonalBeta = beta * (1 + seasonality*Math.sin(Math.PI * 2 * (time + startDate + seasonShift)
					/ 365));
		break;

		case 'S':
			seasonalBeta = beta * (1 + seasonality*Math.sin(Math.PI * 2 * (time + startDate + seasonShift
						+ 183)
					/ 365));
		break;
		
		default : 
			seasonalBeta = beta;
		break;
		}
		return seasonalBeta;
		}
		
	/**
	 * Draws each trajectory set to a window, a TikZ builder or both; the window also gets vertical
	 * black lines at fixed days of the year, repeated yearly, and the TikZ text goes to
	 * trajectories.tex.
	 */
	public void drawSeasonalTrajectories(Boolean panelB, Boolean tikzB, Trajectory[][] trajectories, int pop, double lastExtinctTime) {
		StringBuilder tikzbuilder = new StringBuilder();
		TrajectoryPanel panel = new TrajectoryPanel();
		for (Trajectory[] T : trajectories) {
			if (panelB) {
				Trajectory.drawTrajectories(T, panel);
			}
			if (tikzB) {
				Trajectory.drawTikzTrajectories(T, random, new Dimension(1, 1), tikzbuilder);
			}
		}

		if (panelB) {
			int years = (int) lastExtinctTime / 365;
			int[] sMarks = { 1, 15, 31, 46, 60, 152, 167, 182, 197, 213, 228, 244, 335, 350 };
			ArrayList<Integer> lines = new ArrayList<Integer>();
			for (int i = 0; i < sMarks.length; i++) {
				// With lastExtinctTime 500 there is one extra year, so mark 60 gives lines at 60
				// and 425, while mark 152 gives only 152 because 517 is past the end.
				if (startDate <= sMarks[i] && lastExtinctTime >= sMarks[i]) lines.add(sMarks[i]);
				for (int j = 1; j < years + 1; j++) {
					if (lastExtinctTime > sMarks[i] + j * 365)
						lines.add(sMarks[i] + j * 365);
				}
			}
			Trajectory[] seasons = new Trajectory[lines.size()];
			for (int i = 0; i < lines.size(); i++) {
				seasons[i] = new Trajectory(lines.get(i), new double[]{0});
				seasons[i].add(lines.get(i), new double[]{pop});
				seasons[i].setColor(0, Color.black);
				panel.addTrajectory(seasons[i]);
			}
			Trajectory.showPanel(panel);
		}

		if (tikzB) {
			Stuff.writeFile("trajectories.tex",
					Stuff.addTikzTexFrame(tikzbuilder, Double.toString(lastExtinctTime / 10), "10").toString(), true);
		}
	}
	
	/**
	 * Builds an InfectedTree from the logged events and writes it as a FigTree file, a TikZ file
	 * named after the seed, or both; if neither output is requested it only prints a message.
	 */
	public void drawTree(double burnin, int rootState, Boolean figTreeB, Boolean tikzB, double time) {
		if (!(figTreeB || tikzB)) {
			System.out.println("Not specified how to draw tree!");
		} else {
			System.out.println("Building tree..");
			sirEvent e1; 
			if (burnin > 0) {
				// Drops that fraction of the earliest events, then discards events up to and
				// including the first infection, whose location becomes the root state.
				events = events.subList((int) (burnin * events.size()), events.size());
				e1 = events.remove(0);
				while (!e1.type.equals("infection")) {
					e1 = events.remove(0);
				}
				rootState = e1.pop;
			}
			InfectedTree tree = new InfectedTree(rootState, this, this.time, random);
			tree.SortedTree = true;

			if (figTreeB) {
				Stuff.writeFigTree("sampleTree.tree", tree, true);
			}
			if (tikzB) {
				StringBuilder treeString = new StringBuilder();
				treeString.insert(0, tree.tikzTree(treeString, random, true));
				Stuff.addTikzTexFrame(treeString, Double.toString(Math.min(1, 12.0 / this.time)),
						Double.toString(Math.min(1, 16.0 / InfectedTree.cu)));
				Stuff.writeFile("Tree" + seed + ".tex", treeString.toString(), true);
			}
		}
	}
	
	public void step(Random random, double maxTime) {
		int pos;
		double U = random.nextDouble();
		assignRates();
		double totalRate = rates[rates.length-1];
		// -ln(U)/totalRate is an exponential waiting time with that rate; time is not advanced
		// when no event can happen.
		if (totalRate > 0.0) time += -Math.log(U) / totalRate;
		sums[1] = 0;
		for (int i = 0; i < locs; i++) {
			sums[1] += Y[i];
		}
		// An event is applied only while time is below maxTime, at least one infected remains and
		// some rate is positive; otherwise the run is marked extinct.
		if (time < maxTime && sums[1] >= 1 && totalRate > 0.0) {
			U = random.nextDouble() * totalRate;
			// A negative result encodes the insertion point, which is converted back to the first
			// index whose running sum exceeds U; each later subtraction of locs steps to the next
			// block.
			pos = Arrays.binarySearch(rates, U);
			if (pos < 0) {
				pos = -(pos + 1);
			}
			if (pos < locs && X[pos] > 0 ) {
				X[pos]--;
				Y[pos]++;
				if (Y[pos] > Ymax[0][pos]) {
					Ymax[0][pos] = Y[pos];
					Ymax[1][pos] = time;
				}
				events.add(new sirEvent(time, pos, "infection"));
				infCount++;
			} else {
				pos -= locs;
				if (pos < locs) {
					if (Y[pos] > 0) {
						Y[pos]--;
						Z[pos]++;
						events.add(new sirEvent(time, pos, "recovery"));
						recCount++;
					}
				
				} else {
					pos -= locs;
					if (pos < locs) {
						X[pos]++;
					} else {
						pos -= locs;
						if (pos < locs) {
							double V = random.nextDouble();
							int Npos = (X[pos] + Y[pos] + Z[pos]);
							if (V < (X[pos] / (double) Npos) && X[pos] > 0) X[pos]--;
							else if (V < (X[pos] + Y[pos]) / (double) Npos && Y[pos] > 0) Y[pos]--;
							else if(Z[pos] > 0) Z[pos]--;
						} else {
							pos -= locs;
						if (pos < locs) {
							if (Z[pos]>0) {
								Z[pos]--;
								X[pos]++;
							}
						} else {
							pos -= locs;
							if (pos < (locs - 1) * locs) {
								// Only an infected individual is moved, and only if the source has
								// one; migsDone counts the moves for each route index.
								if (Y[pos / (locs - 1)] > 0) {
									// destination index skips the source location
									Y[pos / (locs - 1)]--;
									// Example with locs = 3: m = 2 gives source 1 and remainder 0,
									// which is below 1, so destination 0; m = 3 gives remainder 1,
									// which is not below 1, so destination 2.
									Y[pos % (locs - 1) + ((pos % (locs - 1)) < (pos / (locs - 1)) ? 0 : 1)]++;
									migsDone[pos]++;
									events.add(new sirEvent(time, pos / (locs - 1),
											pos % (locs - 1) + ((pos % (locs - 1)) < (pos / (locs - 1)) ? 0 : 1), "migration"));
								}
							}
						}
						}
					}
				}
			}
		} else {
			extinct = true;
		}
	}
	
	
	public static void main(String[] args) {
		
		// With pop 1000 and beta 0.5/pop, the printed ratio is 0.5/0.25 = 2.
		int pop = 1000; double gamma = 1.0/4.0; double beta = 0.5/pop; double lambda = 0.0, d = 0.0, omega = 1.0/365.0;
		double seasonality = 0.1;
		double burnin = 0.0;
		int locs = 3; Location[] Locs = new Location[locs];
		char[] hems = {'T', 'N', 'S'};
		for (int i = 0; i < locs; i++) {
			 Locs[i] = new Location(0, 0, hems[i%3]);
		}
		int rep = 1; double minTime = 100; double maxTime = 500;
		double[] migMatrix = new double[locs * (locs - 1)];
		Arrays.fill(migMatrix, 0.005);
		int[][] reps = new int[rep][3];
		int[] average = new int[3];
		if (args.length == 1) {
			seed = Long.parseLong(args[0]);
			rep = 1;
		} else {
			seed = System.currentTimeMillis();
		}
		
		System.out.println("infection rate/(S birth rate + recovery rate)  : "+pop*beta/(gamma+lambda));
		random = new Random(seed);
		Boolean drawTrees  = true;
		double infMig = 1.0;
		Trajectory[][] trajectories = new Trajectory[rep][];
		double lastExtinctTime = 0;
		for (int i = 0; i < rep; i++) {
			System.out.println("Seed : " + seed);
			int X0[] = new int[locs]; int Y0[] = new int[locs];
			Arrays.fill(X0, pop); X0[0] = pop - 1; Y0[0] = 1;
			int rootState = 0;
			geoSIRS sir = new geoSIRS(gamma, beta, lambda, d, omega, locs, migMatrix, infMig, Locs, seasonality);
			sir.initialize(X0, Y0, 0.0);
			System.out.println("Start state: " + sir);
				trajectories[i] = sir.simulate(random, maxTime, pop);
				if (lastExtinctTime < sir.time) lastExtinctTime = sir.time;
				System.out.println("Final state = " + sir);
				reps[i] = sir.sums;
				Boolean outbreak = true;
				for (int k = 0; k < locs; k++) {
					if (sir.Z[k] < 10) outbreak = false;
				}
				if (outbreak && drawTrees && sir.time >= minTime) {
					sir.drawSeasonalTrajectories(true, false, trajectories, pop, lastExtinctTime);
					sir.drawSampleTreesWithTrajs(pop, trajectories[i], random, maxTime);
				}
				// A run counts only if every location ends with at least 10 in Z and it lasted to
				// minTime; otherwise i is decremented and the run is repeated with a new
				// time-based seed.
				if (!outbreak || sir.time < minTime) {
					i--;
					seed = System.currentTimeMillis();
					random = new Random(seed);
				} else {
					for (int j = 0; j < 3; j++) {
						average[j] += sir.sums[j] / rep;
					}
				}
			System.out.println("Extinction time: " + sir.time);
			System.out.println("sir.infCount:" + sir.infCount + "; sir.recCount: " + sir.recCount);
		}
		System.out.println("Average: " + Arrays.toString(average));
		System.out.println("Sum of likelihoods : " + Double.toString(LSum[0]) + "; exact: " + Double.toString(LSum[1]));

	}

}
