package unnamed;

/**
 * Group with no behavior beyond its superclass.
 */
public final class DefaultGroup extends Group{
    
    public DefaultGroup(Actor3 parent){ super(parent); }
}
