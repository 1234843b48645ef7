/*
 * Samples many SIR runs from one start state, tallies the end states that pass a filter, and
 * returns the most frequent one as the state at stopTime.
 */
package simulation;

import java.util.Random;

public class SIRgoldStandard {

    public void testConditionalLikelihood() {

    }

    public static SIRState findCommonEndState(SIRState startState, int pop, double infectionRate, double recoveryRate, Random random, double stopTime, int samples) {

        int max = pop;
        int[] maxFreq = new int[3];
        int[][] stateCount = new int[max][max];
        SIRTrajectoryOld[][] SIRhistories = new SIRTrajectoryOld[max][max];

        for (int i = 0; i < samples; i++) {
            SIR sir = new SIR(startState, infectionRate, recoveryRate, random);
            SIRTrajectoryOld traj = sir.run(stopTime, 999);
            // Only runs ending with infected still present, more than five recovered and I+R below
            // pop are counted; each cell keeps the last trajectory that landed in it.
            if (sir.I > 0 && sir.R > 0 && sir.I+sir.R < max && sir.R > 5) {
                int nc = stateCount[pop - sir.S][sir.R]+1;
                stateCount[pop - sir.S][sir.R] = nc;
                SIRhistories[pop - sir.S][sir.R] = traj;
                // The strict comparison keeps the first cell to reach a count on ties; if nothing
                // passes the filter, the result is S=pop, I=0, R=0.
                if (nc > maxFreq[0]) {
                    maxFreq[0] = nc;
                    maxFreq[1] = pop - sir.S;
                    maxFreq[2] = sir.R;
                }
            }
            System.out.println(sir.S+"\t"+sir.I+"\t"+sir.R);
        }
        System.out.println("Most frequent end state:  Frequency:"+maxFreq[0]+" S:" + (pop-maxFreq[1]) + " I:" + (maxFreq[1]-maxFreq[2]) + " R:" + maxFreq[2]);
        System.out.println(SIRhistories[maxFreq[1]][maxFreq[2]]);
        return new SIRState(pop-maxFreq[1], maxFreq[1]-maxFreq[2], maxFreq[2], stopTime);
    }

    public static double condTrajectoryLikelihood(Trajectory[] trajs) {
        return 0.0;
    }


    public static void main(String[] args) {

        int pop = 100;
        double infectionRate = 1. / 3. / pop;
        double recoveryRate = 1. / 7.;
        SIRState startState = new SIRState(pop-20, 19, 1, 0.);
        Random random = new Random();

        double stopTime = 10.;
        int samples = 1000000;

        findCommonEndState(startState, pop, infectionRate, recoveryRate, random, stopTime, samples);
    }
}
