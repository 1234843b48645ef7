/*
 * Builds a hand-written list of fifteen events spaced one time unit apart, passes it to
 * InfectedTree, and writes the resulting TikZ tree and timeline to a LaTeX file. It then prints
 * each node's height and time. The event list, the tree and one shared StringBuilder are used in
 * that order, and setHeights is called before printHeight walks from the root.
 */
package simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TreeDemo {

    private int baseValue() {
        return 1;
    }

    /**
     * Private methods are not overridden, so this returns 1 even on a TreeDemoSub instance.
     */
    private int value() {
        return baseValue();
    }
    
    /**
     * Prints the node before recursing into each child, so output follows a depth-first preorder.
     */
    static void printHeight(InfectedTree.Node node) {
    	System.out.println(" Node " + node.label + " has height " + node.height + " and time " + node.time);
    	for (InfectedTree.Node child:node.getChildren()) {
            printHeight(child);
    	}
    }

    public static void main(String[] args) {
        List<sirEvent> events = new ArrayList<sirEvent>();
        // Events fall at times 1 to 15, and the final value of 15 is reused below as the end time
        // and for scaling.
        double time = 1;
        events.add(new sirEvent(time, 0, "infection"));
        time += 1;
        events.add(new sirEvent(time, 0, "infection"));
        time += 1;
        events.add(new sirEvent(time, 0, "recovery"));
        time += 1;
        events.add(new sirEvent(time, 0, "infection"));
        time += 1;
        events.add(new sirEvent(time, 0, "recovery"));
        time += 1;
        events.add(new sirEvent(time, 0, "infection"));
        time += 1;
        events.add(new sirEvent(time, 0, "infection"));
        time += 1;
        events.add(new sirEvent(time, 0, "recovery"));
        time += 1;
        events.add(new sirEvent(time, 0, "recovery"));
        time += 1;
        events.add(new sirEvent(time, 0, 1, "migration"));
        time += 1;
        events.add(new sirEvent(time, 1, "recovery"));
        time += 1;
        events.add(new sirEvent(time, 0, 1, "migration"));
        time += 1;
        events.add(new sirEvent(time, 1, "infection"));
        time += 1;
        events.add(new sirEvent(time, 1, "recovery"));
        time += 1;
        events.add(new sirEvent(time, 1, "recovery"));
        Random random = new Random();

        InfectedTree tree = new InfectedTree(0, events, 2, time, random, true);

        StringBuilder treeString = new StringBuilder();
        treeString.insert(0,tree.tikzTree(treeString, random, true));

        tree.tikzTimeline(treeString, 30.0, time);

        // With time at 15, the first scale is min(1.0, 13/15), about 0.867; both scales are capped
        // at 1.0.
        Stuff.addTikzTexFrame(treeString, Double.toString(Math.min(1.0, 13.0 / time)), Double.toString(Math.min(1.0, 17.0 / InfectedTree.cu)));
        Stuff.writeFile("sampleTreeTest.tex", treeString.toString(), true);

        tree.setHeights();
        printHeight(tree.root);
        System.out.println(time);
    }

}
