package simulation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JFrame;

/**
 * This class implements the basic virus model with
 * genotypes over a number of four-state sites and
 * mutation upon infection.
 * 
 */
public class BasicVirusGeneticModel {

	/**
	 * The death rate of infected cells
	 */
	double a;
	/**
	 * The infection rate -- the number of times a virus
	 * an uninfected cell meets a particular virus to become
	 * infected.
	 */
	double beta;
	/**
	 * The rate that uninfected cells are produced.
	 */
	double lambda;
	/**
	 * The rate that virions are produced
	 */
	double k;
	/**
	 * The decay rate of uninfected cells
	 */
	double d;
	/**
	 * The decay rate of virions
	 */
	double u;
	
	/**
	 * Probability of mutation upon infection
	 */
	double mu = 0.01;

	/**
	 * The number of uninfected cells.
	 */
	int X;
	/**
	 * The number of infected cells.
	 */
	int[] Y;
	/**
	 * The number of virions.
	 */
	int[] V;
	
	/**
	 * Holds the rates for each genotype.
	 */
	double[] rates;
	
	/**
	 * Holds which mutants each genome can go to
	 */
	int[][] mutants;
	
	/**
	 * Number of states at each site
	 */
	final int states = 4;
	
	/**
	 * Total number of genotypes
	 */
	int genotypes;
	
	/**
	 * Number of nucleotide sites
	 */
	int sites;
	
	/**
	 * Number of mutants per genotype
	 */
	int mutantCount;
	
	
	/**
	 * Holds how to treat each site to translate between
	 * genome and state
	 */
	int[] powers;
	
	/**
	 * Running time of this simulation.
	 */
	double time;
	
	/**
	 * Current total number of infected cells.
	 */
	int totalY;

	/**
	 * Current total number of virions
	 */
	int totalV;

	/**
	 * Holds current log of each state variable
	 */
	double[] logState;
	
	 /**
    * Constructor. Create the initial
    * state of the virus model.
    */
	public BasicVirusGeneticModel(double a, double beta, double lambda, double k, double d, double u, int sites) {
	   this.sites = sites;
		// States to the power of sites, rounded since Math.pow returns a double; 2 sites give 16
		// genotypes.
		genotypes = (int)Math.round(Math.pow(states, sites));
	   // Each site can move to any of the other 3 states; 2 sites give 6 mutants.
	   mutantCount = sites * (states-1);
		this.a = a;
		this.beta = beta;
		this.lambda = lambda;
		this.k = k;
		this.d = d;
		this.u = u;
		logState = new double[3];
		// Four blocks of genotypes entries (virion production, virion decay, infection,
		// infected-cell death), then lambda and uninfected-cell death; 4 genotypes give 18
		// entries.
		rates = new double[genotypes * 4 + 2];
		mutants = new int[genotypes][mutantCount];
		powers = new int[sites];
		// Site weights in base states, site 0 lowest; sites must be at least 1 or this index
		// fails.
		powers[0] = 1;
		for (int i = 1; i < powers.length; i++) {
		   powers[i] = powers[i-1] * states;
		}
		for (int i = 0; i < genotypes; i++) {
		   System.out.println(genotypeString(i) + ":");
		   int m = 0;
		   for (int j = 0; j < sites; j++) {
		      for (int l = 0; l < states; l++) {
		         if (l != getState(i,j)) {
		            // Swaps the digit at site j for l; with 2 sites, genotype 5 ("11") moved to
		            // state 3 at site 1 gives 5 + 2*4 = 13 ("13").
		            mutants[i][m] = i + (l - getState(i,j))*powers[j];
               System.out.println("  " + genotypeString(mutants[i][m]) + " (" + mutants[i][m] + ")");		          
		            m++;
		         }
		      }
		   }
		}
		
	}

	 /**
    * Sets up the initial conditions.
    * @param X
    * @param Y
    * @param V
    */
	public void initialize(int X, int Y, int V, double time) {
		this.X = X;
		this.Y = new int[genotypes];
		this.V = new int[genotypes];
		// Every initial infected cell and virion is genotype 0.
		this.Y[0] = Y;
		totalY = Y;
		this.V[0] = V;
		totalV = V;
		this.time = time;
	}

	/**
	 * Gets the state of the genome g at the site 
	 */
	public int getState(int g, int site) {
	   // Returns the base-4 digit at the site; genotype 13 gives 1 at site 0 and 3 at site 1.
	   g = g / powers[site];
	   return g % states;
	}
	
	/**
	 * Returns a string representing the current genotype.
	 * 
	 */
	public String genotypeString(int g) {
	   StringBuilder builder = new StringBuilder();
	   for (int i = 0; i < sites; i++) {
	      // Site 0 is written first, so genotype 4 with 2 sites reads "01".
	      builder.append(getState(g,i));
	   }
	   return builder.toString();
	}

	/**
	 * Returns a runnable that will run this model for maxTime, reps times.
	 * 
	 * @param reps
	 * @param maxTime
	 * @param random
	 * @return
	 */
	public Runnable getRunner(final int reps, final int X, final int Y, final int V, final double maxTime,
			final Random random) {

		Runnable r = new Runnable() {

			public void run() {
				for (int i = 0; i < reps; i++) {
					initialize(X, Y, V, 0);
					simulate(random, maxTime);
				}
			}
		};
		return r;
	}

	/**
	 * Runs the model from time 0 until time maxTime.
	 * @param random    Random number generator instance.
	 * @param maxTime   Maximum time for which the model
	 *                  should be run.
	 */
	public Trajectory[] simulate(Random random, double maxTime) {
      // Points are recorded only once time has passed the last recorded one by maxTime/1000.
      double dt = maxTime / 1000;
	   Trajectory[] t = new Trajectory[mutantCount+1];
		t[0] = new Trajectory(0, getLogState());
		for (int i = 1; i < t.length; i++) {
		   t[i] = new Trajectory(0, getLogState());
		}
		double lastTime = 0.0;
		while (time < maxTime) {
			step(random, maxTime);
			if (time > lastTime + dt) {
			   t[0].add(time, getLogState());
			   for (int i = 1; i < t.length; i++) {
			      t[i].add(time, getLogState());
			   }
			   lastTime = time;
			}
		}
      for (int i = 0; i < t.length; i++) {
         t[i].closeTrajectory();
      }
		return t;
	}

	public void step(Random random, double maxTime) {
		int i, c;
		double U;
		U = random.nextDouble();
		for (i = 0; i < genotypes; i++) {
		   rates[i] = k * Y[i];
		   rates[i+genotypes] = V[i] * u;
		}
		c = genotypes * 2;
		for (i = 0; i < genotypes; i++) {
		   rates[c] = beta * X * V[i];
		   rates[c+genotypes] = a * Y[i];
		   c++;
		}
		rates[genotypes*4] = lambda;
		rates[genotypes*4+1] = d * X;
		
		// Turned into running sums for binarySearch; the raw rates are rebuilt above on every
		// step.
		for (int l = 1; l < rates.length; l++) {
		   rates[l] += rates[l-1];
		} 
		double totalRate = rates[rates.length-1];
		// get time to next event
		time += -Math.log(U) / totalRate;
		// U of 0 gives an infinite wait, which falls to the clamp below and ends the run.
		if (time < maxTime) {
			// get which event occurs
			U = random.nextDouble() * totalRate;
			// A miss gives -(insertion point)-1; the insertion point is the first running sum
			// above U, which is the chosen event.
			int pos = Arrays.binarySearch(rates, U);
			if (pos < 0) {
			   pos = -(pos+1);
			}
         // pos is reduced block by block in the same order the rates were laid out.
         if (pos < genotypes) {
            V[pos]++;
            totalV++;
         } else {
            pos -= genotypes;
            if (pos < genotypes) {
               V[pos]--;
               totalV--;
            } else {
               pos -= genotypes;
               if (pos < genotypes) {
                  V[pos]--;
                  totalV--;
                  X--;
                  // With probability mu the new infected cell takes a random single-site mutant;
                  // the virion lost is still the parent genotype.
                  if (random.nextDouble() < mu) {
                     pos = mutants[pos][random.nextInt(mutantCount)];
                  }
                  Y[pos]++;
                  totalY++;
               } else {
                  pos -= genotypes;
                  if (pos < genotypes) {
                     Y[pos]--;
                     totalY--;
                  } else {
                     pos -= genotypes;
                     if (pos == 0) {
                        X++;
                     } else {
                        X--;
                     }
                  }
               }
            }
         }
		} else {
			time = maxTime;
		}

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
      return  "(" + X + ", " + totalY + " (" + Y[0] + "), " + totalV + " (" + V[0] + ") )";
	}

	 /**
    * Example of running the model and drawing
    * the trajectories.
    * @param arg  ignored.
    */
	public static void main(String[] arg) {
		double a = 0.5;
		double beta = 2E-7;
		double lambda = 100000;
		double k = 100;
		double d = 0.1;
		double u = 5;
		int sites = 1;
		Random random = new Random();
		BasicVirusGeneticModel bvm = new BasicVirusGeneticModel(a, beta, lambda,
				k, d, u, sites);
      long startTime = System.currentTimeMillis();

      bvm.initialize(1000, 0, 10, 0);
      Trajectory[] trajectories = bvm.simulate(random, 15);
      long stopTime = System.currentTimeMillis();
      System.out.println("Time taken: " + (stopTime - startTime) / 1000.0 + " secs");
      System.out.println("Final state = " + bvm);

      TrajectoryPanel panel = new TrajectoryPanel();
      for (Trajectory t : trajectories) {
         t.setColor(0, new Color(random.nextFloat(),
               random.nextFloat(), random.nextFloat()));
         panel.addTrajectory(t);
      }

      JFrame frame = new JFrame();
      frame.getContentPane().add(panel, BorderLayout.CENTER);
      frame.pack();
      frame.setVisible(true);
   	}

	public double[] getLogState() {
		logState[0] = X > 0 ? Math.log(X) : 0.0;
		logState[1] = totalY > 0 ? Math.log(totalY) : 0.0;
		logState[2] = totalV > 0 ? Math.log(totalV) : 0.0;
		return logState;
	}
}
