/*
 * Holds time-ordered SIR states and looks up the infected count at a given time.
 */
package simulation;

import java.util.List;

public class SIRTrajectoryOld extends Trajectory {

    List<SIRState> states;

    public SIRTrajectoryOld(List<SIRState> stateList) {
        super(0.0, new double[1]);
        states = stateList;
    }

    public int getI(double time) {
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).time > time) {
                return states.get(i-1).I;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        return states.toString();
    }
}
