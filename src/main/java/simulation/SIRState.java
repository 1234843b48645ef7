package simulation;

/**
 * The counts of susceptible, infected and recovered individuals at a time.
 */
public class SIRState {

	int S, I, R;
	double time;

	public SIRState(int S, int I, int R, double time) {
		this.S = S;
		this.I = I;
		this.R = R;
		this.time = time;
	}

	@Override
	public String toString() {
		return "(" + time + ", " + S + ", " + I + ", " + R + ")";
	}
}
