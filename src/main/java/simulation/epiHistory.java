package simulation;

import java.util.ArrayList;
import java.util.Arrays;

import cern.jet.stat.Gamma;

/**
 * The states (time and the counts X, Y, Z) that a run passes through, and their log-likelihood
 * under beta and gamma.
 */
public class epiHistory {

	int compartments;
	double beta, gamma;
	ArrayList<Double> times = new ArrayList<Double>();
	ArrayList<int[]> states = new ArrayList<int[]>();

	public epiHistory(int compartments, double beta, double gamma) {
		this.compartments = compartments;
		this.beta = beta;
		this.gamma = gamma;
	}

	/**
	 * Appends the state at this time; the counts are copied.
	 */
	void add(double time, int[] counts) {
		times.add(time);
		states.add(Arrays.copyOf(counts, compartments));
	}

	/**
	 * For each pair of consecutive states, the Poisson log-probability of the infections (the fall
	 * in X) with mean beta*X*Y*dt and of the recoveries (the rise in Z) with mean gamma*Y*dt, both
	 * at the earlier state.
	 */
	double logLikelihood() {
		double logL = 0;
		for (int i = 1; i < states.size(); i++) {
			int[] s = states.get(i - 1), next = states.get(i);
			double dt = times.get(i) - times.get(i - 1);
			logL += logPoisson(s[0] - next[0], beta * s[0] * s[1] * dt)
					+ logPoisson(next[2] - s[2], gamma * s[1] * dt);
		}
		return logL;
	}

	/**
	 * log(mean^k exp(-mean) / k!); a count of 0 has log-probability -mean, also when mean is 0.
	 */
	static double logPoisson(int k, double mean) {
		return (k == 0 ? 0 : k * Math.log(mean)) - mean - Gamma.logGamma(k + 1.0);
	}
}
