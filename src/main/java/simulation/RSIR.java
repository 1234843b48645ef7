package simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws SIR trajectories conditioned on start and end by walking back from end. The density of
 * (S, R) at each forward sample time comes from the forward runs, sampled evenly from start.time
 * to end.time (as SIR.runSample gives them).
 */
public class RSIR {

	SIRState start, end;
	double b, g;
	List<List<SIRState>> forwardTrajectories;
	double integrateDt;
	Random random;

	// per forward sample time, set when first needed: a FastKDE, or else the (S, R) states
	FastKDE[] kdes;
	int[][][] lines;

	public RSIR(SIRState start, SIRState end, double b, double g,
			List<List<SIRState>> forwardTrajectories, double integrateDt, Random random) {
		this.start = start;
		this.end = end;
		this.b = b;
		this.g = g;
		this.forwardTrajectories = forwardTrajectories;
		this.integrateDt = integrateDt;
		this.random = random;
		kdes = new FastKDE[forwardTrajectories.get(0).size()];
		lines = new int[kdes.length][][];
	}

	/**
	 * Builds the estimate for sample k. FastKDE needs a covariance with positive eigenvalues, so
	 * where the states are all equal or lie on one line, their plain frequency is used instead.
	 * Both are unnormalised alike: a sample adds 1 at its own state.
	 */
	void build(int k) {
		int[][] states = new int[forwardTrajectories.size()][];
		int[] first = null, second = null;
		boolean line = true;
		for (int i = 0; i < states.length; i++) {
			SIRState s = forwardTrajectories.get(i).get(k);
			int[] x = states[i] = new int[] {s.S, s.R};
			if (first == null) {
				first = x;
			} else if (second == null && (x[0] != first[0] || x[1] != first[1])) {
				second = x;
			} else if (second != null && (second[0] - first[0]) * (x[1] - first[1])
					!= (second[1] - first[1]) * (x[0] - first[0])) {
				line = false;
			}
		}
		if (line) {
			lines[k] = states;
		} else {
			kdes[k] = new FastKDE(states, 0.01);
		}
	}

	/**
	 * Density of a candidate at forward sample k; 0 for a negative count, more susceptibles than
	 * start or fewer recovered than start.
	 */
	double density(int k, int S, int I, int R) {
		if (S < 0 || I < 0 || R < 0 || S > start.S || R < start.R) {
			return 0;
		}
		if (kdes[k] == null && lines[k] == null) {
			build(k);
		}
		if (kdes[k] != null) {
			return kdes[k].getDensity(new int[] {S, R});
		}
		int count = 0;
		for (int[] x : lines[k]) {
			if (x[0] == S && x[1] == R) {
				count++;
			}
		}
		return count;
	}

	/**
	 * One conditioned trajectory as Nsamples states at evenly spaced times from start.time to
	 * end.time. The walk goes back from end in steps of about integrateDt (rounded so that they
	 * fill the interval) and starts again from end where every candidate weighs 0.
	 */
	public List<SIRState> runSample(int Nsamples) {
		double span = end.time - start.time;
		int M = (int)Math.round(span / integrateDt);
		double dt = span / M;
		int last = kdes.length - 1;
		int[] S = new int[M + 1], I = new int[M + 1], R = new int[M + 1];
		S[M] = end.S;
		I[M] = end.I;
		R[M] = end.R;
		int i = M;
		while (i > 0) {
			// all three candidates use the same forward sample time, the nearest to (i-1)*dt
			int k = (int)Math.round((double)(i - 1) / M * last);
			int s = S[i], in = I[i], r = R[i];
			double stay = density(k, s, in, r) * Math.max(0, 1 - (b * s * in + g * in) * dt);
			double infection = density(k, s + 1, in - 1, r) * b * (s + 1) * (in - 1) * dt;
			double recovery = density(k, s, in + 1, r - 1) * g * (in + 1) * dt;
			double total = stay + infection + recovery;
			if (total == 0) {
				i = M;
				continue;
			}
			double u = random.nextDouble() * total;
			S[i - 1] = s;
			I[i - 1] = in;
			R[i - 1] = r;
			if (u >= stay && u < stay + infection) {
				S[i - 1]++;
				I[i - 1]--;
			} else if (u >= stay + infection) {
				I[i - 1]++;
				R[i - 1]--;
			}
			i--;
		}

		List<SIRState> samples = new ArrayList<SIRState>();
		for (int j = 0; j < Nsamples; j++) {
			int n = (int)Math.round((double)j * M / (Nsamples - 1));
			samples.add(new SIRState(S[n], I[n], R[n], start.time + span * j / (Nsamples - 1)));
		}
		return samples;
	}
}
