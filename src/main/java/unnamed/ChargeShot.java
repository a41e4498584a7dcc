/*
 * An Actor whose tick runs a state machine over the values 2, 4, 8, 16, 32 and 64, then advances
 * and transforms the actor. From 2, activate moves it to 4 and, once subState reaches 2, to 64.
 * onEquip moves it to 8, where the stored target becomes the current weapon and is restarted, and
 * the state returns to 2. resetState moves it to 32, a three-step stage cycle that refills ammo
 * from reserve and writes the total to the HUD meter. setCount and decrementCount also write the
 * new reserve to the meter.
 */
package unnamed;

public final class ChargeShot extends Actor
{
    public float[] chargeOffset = new float[]{10, 15, -10};

    public ChargeShot ()
    {
        priority = 1;
        // The L suffix is required because this bit lies above the 32 bits an int literal can
        // hold.
        flags |= 0x2000000000L;

        coords = new float[4];

        slot = 0;

        savedAnim = idleAnim;

        offset[1] += 1;
        anchor[1] += 2; anchor[2] = -46;

        magazineSize = 100;

        fireDelay = 500L;

        kind = 4;
    }

    public final void tick(Game game, int time)
    {
        // State transitions are applied before advanceTimers and advance run for this frame.
        updateState();

        advanceTimers();
        advance(game, time);

        updateTransform();
    }

    public final void refreshView ()
    {
        resetAnimation();

        applyRotation(coords);
    }

    public final void updateState ()
    {
        switch (state)
        {
            case 2:
            {
                prepare();

                break;
            }

            case 4:
            {
                if (subState == 2)
                {
                    state = 64;
                }

                break;
            }

            case 8:
            {
                if (subState == 2)
                {
                    Game game = Game.instance;

                    // The handover waits until subState reaches 2, and target must be non-null
                    // here, as onEquip leaves it.
                    weapons.current = target;

                    target.restart();

                    // The next weapon is updated twice in the same frame.
                    target.tick(game, game.step);
                    target.tick(game, game.step);

                    target = null;

                    state = 2;

                    releaseSlot();
                }

                break;
            }

            case 16:
            {
                if (subState == 2)
                {
                    onComplete();
                }

                break;
            }


            case 32:
            {
                switch (stage)
                {
                    // Stages step from 8 to 2 to 16, one step per call, so after resetState the
                    // refill can happen no earlier than the third call, and only when subState is
                    // 2.
                    case 2:
                    {
                        stage = 16;

                        break;
                    }

                    case 8:
                    {
                        stage = 2;

                        break;
                    }

                    case 16:
                    {

                        if (subState == 2)
                        {
                            // take at most magazineSize from the remaining charge
                            if (reserve > magazineSize)
                            {
                                // Example with magazineSize 100: reserve 250 gives ammo 100 and
                                // reserve 150, while reserve 60, or exactly 100, takes the else
                                // branch and empties the reserve.
                                ammo = magazineSize;
                                reserve -= magazineSize;
                            }
                            else
                            {
                                ammo = reserve;
                                reserve = 0;
                            }

                            // The meter shows ammo plus what is left in reserve, so in the 250
                            // example it reads 250 both before and after the refill.
                            Hud.meter.value = ammo + reserve;
                            Hud.meter.offset = 0;

                            // Back to stage 8, so if the state is still 32 on later calls, the
                            // cycle runs again.
                            stage = 8;

                            onComplete();
                        }

                        break;
                    }
                }

                break;
            }

            case 64:
            {
                break;
            }
        }
    }

    public final void resetState () 
    {
        // Calling again while already in state 32 does not restart the stage cycle.
        if (state == 32)
            return;

        state = 32;
        stage = 8;
        pendingState = chargeAnim;
    }

    public final void syncHud()
    {
        // Only this method checks for a missing meter, while setCount and decrementCount write to
        // it directly.
        if (Hud.meter != null)
        {
            Hud.meter.value = reserve;
            Hud.meter.offset = 0;
        }
    }

    public final void setCount(int value)
    {
        reserve = value;
        Hud.meter.value = reserve;
    }

    public final void decrementCount()
    {
        // hasAmmo reports false once reserve is 0 or below.
        --reserve;
        Hud.meter.value = reserve;
    }

    public final boolean hasAmmo()
    {
        return reserve > 0 ? true : false;
    }

    public final void finish() 
    {
        state = 64;
    }

    public final void restart()
    {
        super.restart();

        state = 16;
        pendingState = baseAnim;
    }

    public final void onEquip(Actor target) 
    {
        // Stores the actor to hand over to, which updateState consumes and clears in state 8.
        this.target = target;

        state = 8;
        pendingState = chargeAnim;

        Actor.resetPool();
    }

    public final void activate() 
    {
        // Ignored unless the shot is idle in state 2.
        if (state == 2)
        {
            state = 4;
            pendingState = idleAnim;

            super.activate();
        }
    }

    public final void release() 
    {
        super.release();

        chargeOffset = null;
    }
}
