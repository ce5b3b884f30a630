package se.norlefen.aclient.items;

/**
 * An item that can be driven by events and asked for its state.
 */

public interface Selectable3 {
	/** 
	 * Handles an event.
	 */

	public void handleEvent(int keyCode, int pageKeyCode, int commandType);

	/** 
	 * Determines if this item is active.
	 */

	public boolean isActive();

	/** 
	 * Resets the item.
	 */

	public void reset();

	/**
	 * Determine if the item is still visible.
	 */

	public boolean isVisible();

	/** 
	 * Determine if the item is still enabled.
	 */

	public boolean isEnabled();
}

/* EOF */
