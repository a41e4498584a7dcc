package unnamed;

/**
 * Camera of a character, with no behavior beyond its superclass.
 */
public final class DefaultGroup extends Camera{
    
    public DefaultGroup(Entity parent){ super(parent); }
}
