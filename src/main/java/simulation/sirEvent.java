/*
 * Records one simulation event: its time, its location, an optional destination location that
 * stays -1 when unset, and a type string such as "infection".
 */
package simulation;

public class sirEvent {
	double time; int pop = -1, pop2 = -1; String type;
	
	public sirEvent(double time, int pop, String type) {
		this.time = time; this.pop = pop; this.type = type;
	}
	
	public sirEvent(double time, int pop, int pop2, String type) {
		this.time = time; this.pop = pop; this.pop2 = pop2; this.type = type;
	}
	
	@Override
	public String toString() {
		String string = "Time: " + time
				+ ", PopFrom: "+ pop
				+ ", PopTo: " + pop2
				+ ", Type: " + type;
		return string;
	}
}
