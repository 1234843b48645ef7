/*
 * Builds SIR trajectories conditioned on fixed start and end states. computeCondition first runs
 * forwardNtraj unconditioned SIR simulations from start up to end's time, each sampled at
 * forwardNsamples points, then passes them with both states and the integration step to RSIR,
 * which yields Ntraj conditioned trajectories of Nsamples points each. main sets up one 200-person
 * example and prints a summary.
 */
package simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MagicTim {
    /**
     * Passed as the two rate arguments to both SIR and RSIR, in this order.
     */
    double b;
    double g;

    SIRState start;
    SIRState end;

    int forwardNsamples;
    int forwardNtraj;

    double[][] sampleS;
    double[][] sampleR;

    Random random;

    public MagicTim(double b, double g, SIRState start, SIRState end,
            int forwardNtraj, int forwardNsamples, Random random)
    {
        this.b = b;
        this.g = g;
        this.start = start;
        this.end = end;
        this.forwardNtraj = forwardNtraj;
        this.forwardNsamples = forwardNsamples;
        this.random = random;
    }

    /**
     * The Random passed in is used here, not the field; forwardNtraj and forwardNsamples come from
     * the fields.
     */
    public List<SIRTrajectoryOld> computeCondition(int Nsamples, int Ntraj,
            double integrateDt,
            Random random) {
        // compute many forward realizations

        List<List<SIRState>> forwardTrajectories
            = new ArrayList<List<SIRState>>();
        for (int i=0; i<forwardNtraj; i++) {
            SIR sir = new SIR(start, b, g, random);
            forwardTrajectories.add(sir.runSample(end.time, 0, forwardNsamples));
        }


        // compute conditioned trajectories with RSIR
        List<SIRTrajectoryOld> conditionedTrajectories
            = new ArrayList<SIRTrajectoryOld>();
        RSIR rsir = new RSIR(start, end, b, g,
                             forwardTrajectories, integrateDt, random);

        for (int i=0; i<Ntraj; i++) {
            conditionedTrajectories.add(new SIRTrajectoryOld(rsir.runSample(Nsamples)));
        }

        return conditionedTrajectories;
    }

    public static void main(String[] argv) {

        int pop = 200;

        double b = 1./3./pop;
        double g = 1./7.;

        int S_start = 150;
        int I_start = 20;
        // The R counts close the population: 200 - 150 - 20 = 30 at the start and 200 - 90 - 30 =
        // 80 at the end.
        int R_start = pop - S_start - I_start;
        double time_start = 0;

        SIRState start = new SIRState(S_start, I_start, R_start, time_start);

        int S_end = 90;
        int I_end = 30;
        int R_end = pop - S_end - I_end;
        double time_end = 10;

        SIRState end = new SIRState(S_end, I_end, R_end, time_end);


        int forwardNtraj = 10000;

        int forwardNsamples = 1001;


        Random random = new Random();

        MagicTim magicTim = new MagicTim(b, g, start, end,
                                         forwardNtraj, forwardNsamples, random);


        int Ntraj = 1;

        int Nsamples = 100;

        // A tenth of the forward sampling spacing: 0.1 * 10 / 1000 = 0.001.
        double integrateDt = 0.1 * (time_end - time_start) / (forwardNsamples-1);

        List<SIRTrajectoryOld> cTrajList = magicTim.computeCondition(Nsamples, Ntraj,
                                                                     integrateDt,
                                                                     random);
        MagicTimDebug.dumpSummarySIRTrajectoryOld(cTrajList);

        System.exit(0);


    }

}
