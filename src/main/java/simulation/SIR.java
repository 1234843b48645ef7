package simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Gillespie SIR run: infection at infectionRate*S*I, recovery at recoveryRate*I. It starts from a
 * copy of the start state, which is left unchanged.
 */
public class SIR {

	int S, I, R;
	double time;
	double infectionRate, recoveryRate;
	Random random;

	public SIR(SIRState start, double infectionRate, double recoveryRate, Random random) {
		S = start.S;
		I = start.I;
		R = start.R;
		time = start.time;
		this.infectionRate = infectionRate;
		this.recoveryRate = recoveryRate;
		this.random = random;
	}

	/**
	 * One event before stopTime. Returns false, with time set to stopTime when the next event would
	 * pass it, when no event happens.
	 */
	private boolean step(double stopTime) {
		double infection = infectionRate * S * I;
		double total = infection + recoveryRate * I;
		if (total <= 0) {
			return false;
		}
		time += -Math.log(1 - random.nextDouble()) / total;
		if (time >= stopTime) {
			time = stopTime;
			return false;
		}
		if (random.nextDouble() * total < infection) {
			S--;
			I++;
		} else {
			I--;
			R++;
		}
		return true;
	}

	/**
	 * Runs until stopTime, until I equals stopI or until no event can happen, and returns every
	 * state passed through, the start first.
	 */
	public SIRTrajectoryOld run(double stopTime, int stopI) {
		List<SIRState> states = new ArrayList<SIRState>();
		states.add(new SIRState(S, I, R, time));
		while (I != stopI && step(stopTime)) {
			states.add(new SIRState(S, I, R, time));
		}
		return new SIRTrajectoryOld(states);
	}

	/**
	 * The same run as its states at nSamples evenly spaced times from the start time to stopTime,
	 * both included; after the run has stopped the last state is kept.
	 */
	public List<SIRState> runSample(double stopTime, int stopI, int nSamples) {
		double startTime = time;
		List<SIRState> states = run(stopTime, stopI).states;
		List<SIRState> samples = new ArrayList<SIRState>();
		int j = 0;
		for (int k = 0; k < nSamples; k++) {
			double t = startTime + (stopTime - startTime) * k / (nSamples - 1);
			while (j + 1 < states.size() && states.get(j + 1).time <= t) {
				j++;
			}
			SIRState s = states.get(j);
			samples.add(new SIRState(s.S, s.I, s.R, t));
		}
		return samples;
	}
}
