/*
 * Advances a one-location SIR population with births and deaths by tau-leaping. Each step reads
 * the counts at index 0 of X, Y and Z and turns them into event rates. It picks a leap length from
 * the smallest positive rate, applies Poisson-distributed numbers of births, deaths, infections
 * and recoveries, then moves time forward and flags extinction once no infected remain. The main
 * method runs replicate epidemics from one infected in a population of 100, writes a TikZ document
 * per replicate, averages the per-replicate sums and draws all trajectories into one panel.
 */
package simulation;

import cern.jet.random.Poisson;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Random;

public class SIRTauLeap extends geoSIR {

    /**
     * Smallest positive rate of the current step, reset to the recovery rate at the start of every
     * step.
     */
    double minRate;
    /**
     * Population size that scales the death means.
     */
    int N;

    public SIRTauLeap(double gamma, double beta, double lambda, double d, int N) {
        super(gamma, beta, lambda, d, 1, null, 0.0);
        this.N = N;
        history = new epiHistory(3, beta, gamma);
    }

    @Override
    public void step(Random random, double maxTime) {
        double infectionRate = beta*X[0]*Y[0];
        // minRate starts at the recovery rate, so when Y[0] is 0 it stays 0 and no other rate can
        // replace it; dt then becomes infinite and is cut to maxTime minus time below.
        double recoveryRate= minRate = gamma*Y[0];
        double birthRate= lambda*(X[0]+Y[0]+Z[0]);
        double deathRate= d*(X[0]+Y[0]+Z[0]);

        if (deathRate < minRate && deathRate > 0)
            minRate = deathRate;
        if (infectionRate < minRate && infectionRate > 0)
            minRate = infectionRate;
        if (birthRate < minRate && birthRate > 0)
            minRate = birthRate;
        // leap size: half the mean waiting time of the slowest positive rate
        double dt = .5/minRate;
        // Shortens the last leap so time lands exactly on maxTime.
        if (time+dt>maxTime) dt = maxTime-time;
        X[0] += Poisson.staticNextInt(birthRate*dt);
        // The death means use the X count after this step's births have been added.
        X[0] -= Poisson.staticNextInt(deathRate*(1.0*X[0]/N)*dt);
        Y[0] -= Poisson.staticNextInt(deathRate*(1.0*Y[0]/N)*dt);
        Z[0] -= Poisson.staticNextInt(deathRate*(1.0*Z[0]/N)*dt);
        // The infection and recovery means use the rates computed at the start of the step, not
        // the counts after births and deaths. Infections are capped at the current X[0].
        int infections = Math.min(Poisson.staticNextInt(infectionRate * dt), X[0]);
        Y[0] += infections;
        X[0] -= infections;
        int recovery = Math.min(Poisson.staticNextInt(recoveryRate * dt),Y[0]);
            Y[0] -= recovery;
            Z[0] += recovery;
        time += dt;
        // check for extinction
        if (Y[0]<1) extinct = true;
    }

    public static void main(String[] args) {
        int pop=100;
        double gamma = 1.0/7.0;
        double beta = 1.0/3.0/pop;
        double lambda = 0;
        double d = 0.0;
        int rep = 100;
        int[][] reps = new int[rep][3];
        // average of each co-ordinate
        double[] average = new double[3];

        // A single seed argument reproduces one replicate; otherwise the clock seeds 100
        // replicates that share one Random.
        if (args.length == 1) {
            seed = Long.parseLong(args[0]);
            rep = 1;
        } else {
            seed = System.currentTimeMillis();
        }

        // With the defaults this is 100*(1/300)/(1/7), about 2.33.
        System.out.println("infection rate/(S birth rate + recovery rate)  : "+ pop*beta/(gamma+lambda));

        Random random = new Random(seed);

        Trajectory[][] trajectories = new Trajectory[rep][];

        // repeat the simulation multiple times
        for (int i = 0; i < rep; i++) {
            int[] X0 = new int[1];
            int[] Y0 = new int[1];
            Arrays.fill(X0, pop);
            X0[0] = pop - 1;
            Y0[0] = 1;

            SIRTauLeap sir = new SIRTauLeap(gamma, beta, lambda, d, pop);
            sir.initialize(X0, Y0, 0);
            System.out.println("Start state: " + sir);
            trajectories[i] = sir.simulate(random, 1000, pop);
            System.out.println("Final state = " + sir);

            reps[i] = sir.sums;
            for (int j = 0; j < 3; j++) {
                // Each replicate adds its sums divided by rep, so average ends as the mean over
                // replicates.
                average[j] += sir.sums[j] / (double) rep;
            }

            // prepend opening document string
            String drawing = "";
            String parameters = "Pop "+pop+" Locs "+ 1+" a " + Stuff.round(gamma,3)+" beta " + Stuff.round(beta, 3)+" lambda=d "+Stuff.round(d,8);
            drawing += "\\documentclass{article} \n \\pagestyle{empty} \n\\usepackage{tikz} \n\\begin{document} \n";

            drawing += "%$" + parameters+"$\\\\ \n";
            drawing += Trajectory.drawPanel(trajectories[i], random);
            drawing += "\\end{document}\n";
            // one file per replicate
            String fileStem = "geoSIR_" + seed + (rep > 1 ? "_" + i : "");
            // Seed 42 with 100 replicates gives the stem geoSIR_42_3 for replicate 3; a single
            // replicate gets geoSIR_42.
            Stuff.writeFile(fileStem, drawing, false);
        }

        System.out.println("Average: "+Arrays.toString(average));

        // draw the realizations
        TrajectoryPanel panel = new TrajectoryPanel();
        for (Trajectory[] T : trajectories) {
            Trajectory.drawTrajectories(T, panel);
            StringBuilder builder = new StringBuilder();
            Trajectory.drawTikzTrajectories(T, random, new Dimension(1,1), builder);
        }
        System.out.println("Sum of likelihoods : "+Double.toString(LSum[0])+"; Sum of elikelihoods : "+Double.toString(LSum[1]));
        System.out.println("Seed : "+seed);
        Stuff.writeFile("logL.log", Ls, false);

        Trajectory.showPanel(panel);

    }


}
