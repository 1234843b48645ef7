/*
 * Its private baseValue returns 2 but hides, not overrides, TreeDemo's version.
 */
package simulation;

public class TreeDemoSub extends TreeDemo {
    
    private int baseValue() {
        return 2;
    }
}
