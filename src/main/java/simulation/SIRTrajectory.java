/*
 * Records a start state plus a list of timestamped infection and recovery events, appended one per
 * call to infection or recovery.
 */
package simulation;

import java.util.ArrayList;
import java.util.List;

public class SIRTrajectory {

    enum Type {INFECTION, RECOVERY};

    SIRState startState;

    /**
     * Kept in call order; event times are not checked or sorted.
     */
    List<SIREvent> events;

    public SIRTrajectory(SIRState startState) {
        this.startState = startState;
        events = new ArrayList<>();
    }

    public void infection(double time) {
        events.add(new SIREvent(Type.INFECTION, time));
    }

    public void recovery(double time) {
        events.add(new SIREvent(Type.RECOVERY, time));
    }

    class SIREvent {
        Type type;
        double time;
        public SIREvent(Type type, double time) {
            this.type = type;
            this.time = time;
        }
    }

}
