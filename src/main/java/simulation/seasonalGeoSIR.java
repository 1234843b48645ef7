/*
 * Runs the parent's multi-location epidemic with a seasonal SIR rate table and no loss of
 * immunity. The table has four per-location blocks (infection, recovery, birth, death) followed by
 * migrations, all summed cumulatively for event selection. main runs one simulation across a
 * northern, a non-seasonal and a southern location and prints averages and likelihood sums. It
 * then writes the log file and plots the trajectories when the third averaged sum exceeds a tenth
 * of pop.
 */
package simulation;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Random;

public class seasonalGeoSIR extends geoSIR {
	
	/**
	 * Kept per instance here, unlike the static field in geoSIRS; these 30 days are added to the
	 * seasonal phase.
	 */
	double startDate = 30;
	final double seasonShift = 45;
	Location[] Locs;
	
	public seasonalGeoSIR(double gamma, double beta, double lambda, double d, int locs, double migMatrix[], double infMig, Location[] Locs) {
		super(gamma, beta, lambda, d, locs,migMatrix, infMig);
		this.Locs = Locs;
		history = new epiHistory(3, beta, gamma);
	}	

	/**
	 * Writes into the existing rates array without allocating, so it must already hold at least (4
	 * + locs - 1)*locs entries; the running sum covers its whole length.
	 */
	protected void assignRates() {
		for (int i = 0; i < locs; i++) {
			rates[i] = seasonalBeta(time,i) * X[i] * Y[i];
			rates[i + locs] = gamma * Y[i];
			rates[i + 2 * locs] = lambda * (X[i] + Y[i] + Z[i]);
			rates[i + 3 * locs] = d * (X[i] + Y[i] + Z[i]);
		}

		// Migration entry m = i - 4*locs has source m/(locs-1), with susceptible and infected
		// counts weighted by infMig.
		for (int i = 4*locs; i < (4 + locs - 1) * locs; i++) {
			rates[i] = (1 - infMig)*migMatrix[i - 4*locs] * X[(i - 4*locs) / (locs - 1)] + infMig*migMatrix[i - 4*locs] * Y[(i - 4*locs) / (locs - 1)];
		}
		for (int i = 1; i < rates.length; i++) {
			rates[i] += rates[i - 1];
		}
	}
	
	public double seasonalBeta(double time, int loc){
		double seasonalBeta;
		switch (Locs[loc].hemisphere) {
		case 'N':
			seasonalBeta = beta * (1 + seasonality*Math.sin(Math.PI * 2 * (time + startDate + seasonShift)
					/ 365));
		break;

		case 'S':
			// The extra 183 days, about half a year, set southern seasons roughly opposite
			// northern ones.
			seasonalBeta = beta * (1 + seasonality*Math.sin(Math.PI * 2 * (time + startDate + seasonShift + 183) / 365));
		break;
		
		default : 
			seasonalBeta = beta;
		break;
		}
		return seasonalBeta;
		}
	
	
	public static void main(String[] args) {
		
		// The printed ratio here is (1/3)/(1/7), about 2.33.
		int pop = 5000; double gamma = 1.0/7.0, beta = 1.0/3.0/pop, lambda = 0.0, d = 0.0;
		int locs = 3; Location[] Locs = new Location[locs];
		for (int i = 0; i < locs; i++) {
			 Locs[i] = new Location(0, 0, 'N');
		}
		Locs[1].hemisphere = 'T';
		Locs[2].hemisphere = 'S';
		int rep = 1; double maxTime = 1000;
		double[] migMatrix = new double[locs * (locs - 1)];
		Arrays.fill(migMatrix, 0.00005);
		int[][] reps = new int[rep][3];
		int[] average = new int[3];
		Long seed;
		if (args.length == 1) {
			seed = Long.parseLong(args[0]);
			rep = 1;
		} else {
			seed = System.currentTimeMillis();
		}
		
		System.out.println("infection rate/(S birth rate + recovery rate)  : "+pop*beta/(gamma+lambda));
		Random random = new Random(seed);
		Boolean drawTrees  = false;
		double infMig = 0.5;
		Trajectory[][] trajectories = new Trajectory[rep][];
		for (int i = 0; i < rep; i++) {
			int X0[] = new int[locs]; int Y0[] = new int[locs];
			Arrays.fill(X0, pop); X0[0] = pop - 1; Y0[0] = 1;
			geoSIR sir = new seasonalGeoSIR(gamma, beta, lambda, d, locs, migMatrix, infMig, Locs);
			sir.initialize(X0, Y0, 0.0);
			System.out.println("Start state: " + sir);
			trajectories[i] = sir.simulate(random, maxTime, pop);
			System.out.println("Final state = " + sir);
			reps[i] = sir.sums;
			for (int j = 0; j < 3; j++) {
				average[j] += sir.sums[j] / rep;
			}
			if (drawTrees) {
				sir.drawTrees(pop, trajectories[i], random, maxTime);
				sir.drawSampleTreesWithTrajs(pop, trajectories[i], random, maxTime);
			}
		}
		System.out.println("Average: " + Arrays.toString(average));
		System.out.println("Sum of likelihoods : " + Double.toString(LSum[0]) + "; exact: " + Double.toString(LSum[1]));
		System.out.println("Seed : "+seed);
		
		Stuff.writeFile("logL.log", Ls, false);

		if (average[2] > pop/10.0) {
			TrajectoryPanel panel = new TrajectoryPanel();
			for (Trajectory[] T : trajectories) {
				Trajectory.drawTrajectories(T, panel);
				StringBuilder builder = new StringBuilder();
				Trajectory.drawTikzTrajectories(T, random, new Dimension(1, 1), builder);
			}
			Trajectory.showPanel(panel);
		}

	}

}
