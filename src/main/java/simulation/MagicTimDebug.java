package simulation;

import java.util.List;

public class MagicTimDebug {

	/**
	 * Prints one line per sample time: the time and the mean S, I and R over the trajectories.
	 */
	public static void dumpSummarySIRTrajectoryOld(List<SIRTrajectoryOld> trajectories) {
		List<SIRState> first = trajectories.get(0).states;
		int n = trajectories.size();
		for (int k = 0; k < first.size(); k++) {
			double S = 0, I = 0, R = 0;
			for (SIRTrajectoryOld trajectory : trajectories) {
				SIRState state = trajectory.states.get(k);
				S += state.S;
				I += state.I;
				R += state.R;
			}
			System.out.println(first.get(k).time + "\t" + S / n + "\t" + I / n + "\t" + R / n);
		}
	}
}
