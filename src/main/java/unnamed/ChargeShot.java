package unnamed;

public final class ChargeShot extends Actor
{
    public float[] chargeOffset = new float[]{10, 15, -10};

    public ChargeShot ()
    {
        typeCode = 1;
        // Sets bit 37, so the literal must stay a long.
        flags |= 0x2000000000L;

        rotation = new float[4];

        savedState = 0;

        savedAnim = idleAnim;

        offset[1] += 1;
        anchor[1] += 2; anchor[2] = -46;

        // The maximum charge taken in one cycle.
        chargeLimit = 100;

        duration = 500L;

        capacity = 4;
    }

    public final void update(Game game, int time)
    {
        updateState();

        advanceTimers();
        advance(game, time);

        updateTransform();
    }

    public final void refreshView ()
    {
        resetAnimation();

        copyRotation(rotation);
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
                // Phase 2 is read as the point where the current stage finishes and the state
                // moves on.
                if (phase == 2)
                {
                    state = 64;
                }

                break;
            }

            case 8:
            {
                if (phase == 2)
                {
                    Effect savedEffect = effect;
                    Actor eff = this;

                    eff.owner.target = target;

                    eff.target.restart();

                    // The effect is applied twice at the same time.
                    eff.target.applyEffect(savedEffect, Game.instance.time);
                    eff.target.applyEffect(savedEffect, Game.instance.time);

                    eff.target = null;

                    state = 2;

                    releaseSlot();
                }

                break;
            }

            case 16:
            {
                if (phase == 2)
                {
                    complete();
                }

                break;
            }


            case 32:
            {
                switch (subState)
                {
                    case 2:
                    {
                        subState = 16;

                        break;
                    }

                    case 8:
                    {
                        subState = 2;

                        break;
                    }

                    case 16:
                    {

                        if (phase == 2)
                        {
                            // take at most chargeLimit from the remaining charge
                            if (charge > chargeLimit)
                            {
                                // For example, charge 250 with limit 100 gives 100 taken and 150
                                // left; charge 60 gives 60 taken and 0 left.
                                chargeTaken = chargeLimit;
                                charge -= chargeLimit;
                            }
                            else
                            {
                                chargeTaken = charge;
                                charge = 0;
                            }

                            // The meter shows the total charge before this take.
                            Hud.meter.value = chargeTaken + charge;
                            Hud.meter.offset = 0;

                            subState = 8;

                            complete();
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

    public final void startCharge () 
    {
        // Returns early if already charging, so the sub-state is not reset.
        if (state == 32)
            return;

        state = 32;
        subState = 8;
        pendingAnim = chargeAnim;
    }

    public final void syncHud()
    {
        if (Hud.meter != null)
        {
            Hud.meter.value = charge;
            Hud.meter.offset = 0;
        }
    }

    public final void setCount(int value)
    {
        charge = value;
        // Unlike syncHud, this does not check whether Hud.meter is null.
        Hud.meter.value = charge;
    }

    public final void decrementCount()
    {
        // There is no lower bound, so the charge can go negative.
        --charge;
        Hud.meter.value = charge;
    }

    public final boolean hasCharge()
    {
        return charge > 0 ? true : false;
    }

    public final void finish() 
    {
        state = 64;
    }

    public final void restart()
    {
        super.restart();

        state = 16;
        pendingAnim = baseAnim;
    }

    public final void setTarget(Actor target) 
    {
        this.target = target;

        state = 8;
        pendingAnim = chargeAnim;

        Actor.resetPool();
    }

    public final void activate() 
    {
        if (state == 2)
        {
            state = 4;
            pendingAnim = idleAnim;

            super.activate();
        }
    }

    public final void release() 
    {
        super.release();

        chargeOffset = null;
    }
}
