package unnamed;

/**
 * Marker for a part of a model that the renderer draws.
 */
public abstract interface Animation
{
}
