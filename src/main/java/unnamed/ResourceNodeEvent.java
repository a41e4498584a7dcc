package unnamed;

/**
 * Links a level launcher, by name, to the level it leads to, and says whether it is enabled and
 * visible.
 */
public final class ResourceNodeEvent {
	public String triggerName;
	public boolean enabled;
	public boolean visible;
	/**
	 * Both names are kept as strings; no reference to either object is held.
	 */
	public String nodeName;
}
