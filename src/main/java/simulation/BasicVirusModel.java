package simulation;

import java.awt.BorderLayout;
import java.util.Random;

import javax.swing.JFrame;

/**
 * This class implements a basic virus model.
 * 
 */
public class BasicVirusModel {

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
	 * Holds the current, discrete state of the
	 * model: number of uninfected cells,
	 * infected cells, virions.
	 */
	int[] state;

	/**
	 * Holds current log of each state variable
	 */
	double[] logState;
	
	/**
	 * Running time of this simulation.
	 */
	double time;

	/**
	 * Constructor. Create the initial
	 * state of the virus model.
	 */
	public BasicVirusModel(double a, double beta, double lambda, double k, double d, double u) {
		this.a = a;
		this.beta = beta;
		this.lambda = lambda;
		this.k = k;
		this.d = d;
		this.u = u;
		// Index 0 is uninfected cells, 1 infected cells, 2 virions.
		state = new int[3];
		logState = new double[3];
	}

	/**
	 * Sets up the initial conditions.
	 * @param X
	 * @param Y
	 * @param V
	 */
	public void initialize(int X, int Y, int V, double time) {
		state[0] = X;
		state[1] = Y;
		state[2] = V;
		this.time = time;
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
					// Each rep restarts at time 0; the returned trajectory is not kept.
					initialize(X, Y, V, 0);
					simulate(random, maxTime);
				}
			}
		};
		return r;
	}

	/**
	 * Runs the model from the current time until time maxTime.
	 * @param random    Random number generator instance.
	 * @param maxTime   Maximum time for which the model
	 *                  should be run.
	 */
	public Trajectory simulate(Random random, double maxTime) {
		// Starts from the current time and state, so initialize must be called first.
		Trajectory t = new Trajectory(time, getLogState());
		while (time < maxTime) {
			step(random, maxTime);
			t.step(time, getLogState());
		}
		t.closeTrajectory();
		return t;
	}

	public void step(Random random, double maxTime) {
		double U, VBirthRate, VDeathRate, XBirthRate, XDeathRate,
				YDeathRate, infectionRate;
		U = random.nextDouble();
		VBirthRate = k * state[1];
		VDeathRate = state[2] * u;
		XBirthRate = lambda;
		XDeathRate = d * state[0];
		infectionRate = beta * state[0] * state[2];
		YDeathRate = a * state[1];
		// From main's start (10000, 0, 10) this is 0 + 50 + 100000 + 1000 + 0.02 + 0 = 101050.02,
		// so waits average about 1e-5.
		double rate = VBirthRate + VDeathRate + XBirthRate +
			XDeathRate + infectionRate + YDeathRate;
		// get time to next event
		time += -Math.log(U) / rate;
		// If the next event would pass maxTime it is not applied and time is clamped, which ends
		// simulate's loop.
		if (time < maxTime) {
			// get which event occurs
			U = random.nextDouble() * rate;
			// Events are picked by subtracting rates in the same order they were summed; the
			// remainder falls to infected-cell death.
			if (U < VBirthRate) {
				state[2]++;
			} else {
				U -= VBirthRate;
				if (U < VDeathRate) {
					state[2]--;
				} else {
					U -= VDeathRate;
					if (U < XBirthRate) {
						state[0]++;
					} else {
						U -= XBirthRate;
						if (U < XDeathRate) {
							state[0]--;
						} else {
							U -= XDeathRate;
							if (U < infectionRate) {
								state[1]++;
								state[0]--;
								state[2]--;
							} else {
								// assume must be death rate
								state[1]--;
							}
						}
					}
				}
			}
		} else {
			time = maxTime;
		}

	}

	/**
	 * Return log base e of state. If underlying
	 * state value is 0, then return 0. If underlying
	 * log state value is >0 (i.e. underlying state > 1),
	 * then return underlying log state value.
	 * 
	 * @return  Current log state value.
	 */
	public double[] getLogState() {
		// Counts of 0 or less map to 0.0, the same value a count of 1 gives.
		for (int i = 0; i < state.length; i++) {
			if (state[i] > 0) {
				logState[i] = Math.log(state[i]);
			} else {
				logState[i] = 0.0;
			}
		}
		return logState;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "(" + state[0] + ", " + state[1] + ", " + state[2] + ")";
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
		int reps = 10;
		Random random = new Random();
		BasicVirusModel bvm = new BasicVirusModel(a, beta, lambda,
				k, d, u);


		bvm.initialize(10000, 0, 10, 0);
		Trajectory trajectory = bvm.simulate(random, 20);
		System.out.println("Final state = " + bvm);

		TrajectoryPanel panel = new TrajectoryPanel();
		panel.addTrajectory(trajectory);

		JFrame frame = new JFrame();
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
