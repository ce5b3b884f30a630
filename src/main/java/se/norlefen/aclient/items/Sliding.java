package se.norlefen.aclient.items;

/**
 * An item that can slide in to a target position, driven step by step.
 */

public interface Sliding {
	/** 
	 * Starts sliding from the given position towards the target y.
	 */

	public void startSlide(int x, int y, int targetY);

	/** 
	 * Moves one step; false once the target is reached.
	 */

	public boolean stepSlide();

	/** 
	 * Ends the slide.
	 */

	public void endSlide();

	/**
	 * Determine if the slide has been started.
	 */

	public boolean isSlideStarted();

	/** 
	 * Determine if the slide is started and not yet ended.
	 */

	public boolean isSliding();
}

/* EOF */
