/*
 * Simulates a stochastic SIS epidemic event by event. Each step draws one uniform number that both
 * chooses infection or recovery and, once rescaled, gives the exponential waiting time. Events
 * that would fall past stopTime are dropped and time is clamped there. The conditioned run
 * restarts from the saved start state until a run ends with the required infected count, and the
 * nested Trajectory answers step-wise lookups of I, which main averages over 100,000 accepted
 * runs.
 */
package simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SIS {
    double infectionRate, recoveryRate;
    int S, I;
    double time = 0.;
    Random random;

    public SIS(int S, int I,
               double infectionRate, double recoveryRate,
               Random random) {
        this.S = S;
        this.I = I;
        this.infectionRate = infectionRate;
        this.recoveryRate = recoveryRate;
        this.random = random;
    }

    /**
     * Unbounded step that records nothing.
     */
    public void step(){ step(Double.MAX_VALUE, null); }

    private void step(double stopTime, List<SISState> eventList) {
        double totalInfectionRate = infectionRate * S * I;
        double totalRecoveryRate = recoveryRate * I;
        double totalRate = totalInfectionRate + totalRecoveryRate;
        double U = random.nextDouble();
        if (U < totalInfectionRate / totalRate) {
            // V = U/p is again uniform on (0,1). Example: S=I=10 with rates 0.01 and 0.1 gives
            // equal totals of 1 and p=0.5; U=0.2 picks infection, V=0.4, and the wait is
            // -ln(0.4)/2, about 0.46.
            double V = U / (totalInfectionRate / totalRate);
            time += -Math.log(V) / totalRate;
            if (time < stopTime) {
                I += 1;
                S   -= 1;
            } else time = stopTime;
        } else {
            double V = (U - totalInfectionRate / totalRate) /
                    (totalRecoveryRate / totalRate);
            time += -Math.log(V) / totalRate;
            if (time < stopTime) {
                I -= 1;
                S += 1;
            } else time = stopTime;
        }
        // The state is recorded even when the event was dropped, so the last entry sits at
        // stopTime with unchanged counts.
        if (eventList != null)
            eventList.add(new SISState(S,I,time));
    }

    class SISState {
        int S;
        int I;
        double eventTime;

        public SISState(int S, int I, double time) {
            this.S = S;
            this.I = I;
            this.eventTime = time;
        }
    }

    public void run(double stopTime, List<SISState> eventList) {
        while (time < stopTime)
            step(stopTime, eventList);
    }

    public Trajectory run(double stopTime, int stopI) {

        double startTime = time;
        int startS = S, startI = I;
        List<SISState> eventList = new ArrayList<SISState>();

        do {
            eventList.clear();
            S = startS;
            I = startI;
            time = startTime;
            eventList.add(new SISState(S,I,time));
            run(stopTime, eventList);
        } while (I != stopI);

        return new Trajectory(eventList);
    }

    class Trajectory {

        List<SISState> states;

        public Trajectory(List<SISState> eventList) {
            states = eventList;
        }

        public int getI(double time) {
            for (int i = 0; i < states.size(); i++) {
                if (states.get(i).eventTime > time) {
                    return states.get(i-1).I;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public static void main(String[] args) {

        int S = 10, I = 10;
        double infectionRate = 0.01;
        double recoveryRate = 0.1;
        Random random = new Random();
        Histogram[] histogram = new Histogram[100];
        for (int i = 0; i < 100; i++)
            histogram[i] = new Histogram();

        for (int i = 0; i < 100000; i++) {
            SIS sir = new SIS(S,I,infectionRate,recoveryRate,random);
            Trajectory t = sir.run(10, 10);
            for (int j = 0; j < 100; j++)
                histogram[j].add(t.getI((j+0.5)/10.));
        }
        for (int j = 0; j < 100; j++) {
            double time = (j+0.5)/10.;
            System.out.println("Time: " + time
                    + "\t" + "mean: " + histogram[j].mean()
                    + "\t" + " stdev: " + histogram[j].stdev());
        }
    }
}
