package simulation;

import cern.jet.random.Poisson;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Random;

import javax.swing.JFrame;

/**
 * This implements a version of the basic virus
 * model with tau-leaping.
 * 
 */
public class BVMTauLeaping extends BasicVirusModel {

   /**
    * lowest nonzero rate, used to choose the leap length
    */
   double minRate;

   public BVMTauLeaping(double a, double beta, double lambda, double k, double d, double u) {
      super(a, beta, lambda, k, d, u);
   }

/* (non-Javadoc)
 * @see simulation.BasicVirusModel#step(java.util.Random, double)
 */
@Override
public void step(Random random, double maxTime) {
   // All rates come from the state at the start of the leap, so the updates below do not affect
   // each other's draws.
   double XBirthRate, XDeathRate,
   YDeathRate, VBirthRate, VDeathRate, infectionRate;
   // Zero rates are skipped, so the leap length is set by the smallest positive rate.
   minRate = lambda;
   // calculate rates to determine lowest rate
   // for leaping
   XBirthRate = lambda;
   XDeathRate = d * state[0];
   if ((XDeathRate < minRate) && (XDeathRate > 0)) {
      minRate = XDeathRate;
   }
   infectionRate = beta * state[0] * state[2];
   if ((infectionRate < minRate) && (infectionRate > 0)) {
      minRate = infectionRate;
   }
   YDeathRate = a * state[1];
   if ((YDeathRate < minRate) && (YDeathRate > 0)) {
      minRate = YDeathRate;
   }
   VBirthRate = k * state[1];
   if ((VBirthRate < minRate) && (VBirthRate > 0)) {
      minRate = VBirthRate;
	}
	VDeathRate = state[2] * u;
	if ((VDeathRate < minRate) && (VDeathRate > 0)) {
	   minRate = VDeathRate;
	}
	// take reciprocal of (something less than) lowest rate as time leap
	double dt = 0.5 / minRate;
	// do not allow leap to exceed maxTime
	if (time + dt > maxTime) {
	   // Clamping makes the last leap end exactly on maxTime so simulate's loop stops.
	   dt = maxTime - time;
	}
	// change the state based on leap length
	state[2] += Poisson.staticNextInt(VBirthRate * dt);
	state[2] -= Poisson.staticNextInt(VDeathRate * dt);
	state[0] += Poisson.staticNextInt(XBirthRate * dt);
	state[0] -= Poisson.staticNextInt(XDeathRate * dt);
	// One draw moves the same count out of X and V and into Y.
	int infections = Poisson.staticNextInt(infectionRate * dt);
	state[1] += infections;
	state[2] -= infections;
	state[0] -= infections;
	state[1] -= Poisson.staticNextInt(YDeathRate * dt);
	// increment time
	time += dt;
}

   /**
    * Initially XBirth is 100000, XDeath 50000, infection 20 and VDeath 1000, so the first leap is
    * 0.5/20 = 0.025.
    */
   public static void main(String[] arg) {
      double a = 0.5;
      double beta = 2E-7;
      double lambda = 100000;
      double k = 100;
      double d = 0.1;
      double u = 5;
      Random random = new Random();
      BasicVirusModel bvm = new BVMTauLeaping(a,
         beta, lambda, k, d, u);
      int reps = 10;
      TrajectoryPanel panel = new TrajectoryPanel();

      for (int i = 0; i < reps; i++) {
         bvm.initialize(500000, 0, 200, 0);
         Trajectory trajectory = bvm.simulate(random, 20);
         trajectory.setColor(0, new Color(random.nextFloat(),
               random.nextFloat(), random.nextFloat()));
         panel.addTrajectory(trajectory);
      }
      JFrame frame = new JFrame();
      frame.getContentPane().add(panel, BorderLayout.CENTER);
      frame.pack();
      frame.setVisible(true);
   }
}
