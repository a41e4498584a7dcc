package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a Tickable at a fixed rate on its own Timer.
*/
public final class PeriodicTask extends TimerTask
{
    private Tickable target;
    private Timer timer;
    
    public PeriodicTask(Tickable tickable)
    {
        target = tickable;
        timer = new Timer();
    }
    
    /**
     * Runs on the Timer thread, not the caller's thread.
     */
    public final void run() { target.tick(); }
    /**
     * After stop the timer is null, so calling start again throws NullPointerException.
     */
    public final void stop(){ timer.cancel(); cancel(); timer = null; }
    public final void start(long delay, long period)
    { timer.scheduleAtFixedRate(this, delay, period); }       
}
