/*
 * Abstract hook that scores a pair of types at a distance and applies a value to a target.
 */
package unnamed;

public abstract class SearchHeuristic
{
    public abstract int computeScore(int object_type, int target_type, int distance);

    public boolean enabled;

    public int minIndex;
    public int maxIndex;

    public abstract void apply (GameObject target, int value);
}
