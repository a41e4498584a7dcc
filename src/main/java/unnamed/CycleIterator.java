package unnamed;

import java.util.Vector;

/**
 * Cycles through a list of items, either wrapping around to the start
 * or going back and forth between the ends.
 */
public final class CycleIterator
{
    public java.util.Vector items = new java.util.Vector();

    /** Cycle mode: 0 = simple cycle, 1 = ping-pong. */
    private byte mode = 0;

    /** Current index into `items`. Starts at -1 so first `next()` moves to 0. */
    private int index = -1;

    /** Direction for ping-pong: +1 forward, -1 backward. */
    private int step;

    /** The parameters are not used. */
    public CycleIterator(PlayerWeapon source, boolean random)
    {
    }

    /**
     * Enable ping-pong behavior where iteration goes forward then reverses
     * at ends (1,2,3,2,1,...).
     */
    public final void enablePingPong()
    {
        // Mode 1 is ping-pong; step starts forward.
        mode = 1;
        step = +1;
    }

    /**
     * Advance iterator and return the next element, or null for an empty
     * list in ping-pong mode.
     */
    public final Object next()
    {
        Object result = null;

        switch (mode)
        {
            case 0:
            {
                // Simple cycle: move forward and wrap to start.
                ++index;
                // Throws ArithmeticException on an empty list, since the modulus is zero.
                index %= items.size();
                result = items.elementAt(index);
                break;
            }
            case 1:
            {
                // Ping-pong: move by step; when hitting an end, flip direction
                index += step;

                // On reaching one past the last index, direction flips and the index moves back
                // two, e.g. size 3 goes 0, 1, 2, 1, 0, 1.
                if (index == items.size() && step == 1)
                {
                    step = -1;
                    index += step; // move back inside bounds
                    index += step;
                }
                else if (index == -1 && step == -1)
                {
                    step = 1;
                    index += step; // move inside bounds
                    index += step;
                }

                // Single-element case
                if (items.size() == 1)
                {
                    // With one element the index would bounce out of range, so element 0 is
                    // returned directly.
                    result = items.elementAt(0);
                    break;
                }

                // Empty-case
                if (items.size() == 0)
                {
                    // Checked only after the index has moved; an empty list returns null and the
                    // index keeps drifting.
                    result = null;
                    break;
                }

                result = items.elementAt(index);
                break;
            }
        }

        return result;
    }

    /**
     * Clear all internal elements and reset indices to starting state.
     */
    public final void clear()
    {
        for (int i = 0, len = items.size(); i < len; ++i)
        {
            // The return value is discarded.
            items.elementAt(i);
        }

        index = -1;
        items.removeAllElements();
    }
}
