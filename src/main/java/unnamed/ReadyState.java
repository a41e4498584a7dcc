/*
 * Starts at state 2; activate sets and returns 1.
 */
package unnamed;

public final class ReadyState extends State {
    public ReadyState() {
        state = 2;
    }

    public int activate() {
        state = 1;
        return 1;
    }
}
