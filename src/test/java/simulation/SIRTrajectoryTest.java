package simulation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SIRTrajectoryTest {

	/** Events are kept in call order, not sorted by time. */
	@Test
	public void eventsInCallOrder() {
		SIRTrajectory trajectory = new SIRTrajectory(new SIRState(9, 1, 0, 0));
		trajectory.infection(2);
		trajectory.recovery(1);
		assertEquals(SIRTrajectory.Type.INFECTION, trajectory.events.get(0).type);
		assertEquals(1, trajectory.events.get(1).time, 0);
	}
}
