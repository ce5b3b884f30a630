package se.norlefen.aclient.items;

/**
 * Implemented by items that are scrollable
 */
public interface Scrollable2 {
 	/**
	 * Checks if this item can be scrolled
	 * 
	 * @param approved if true, check if item can be scrolled
	 * @return true if can be scrolled
	 */
	public boolean canScroll(boolean approved);
	
	
	/**
	 * Scrolls the item up
	 * 
	 * @param approved if approved & can scroll scroll up
	 * @return true if can be scrolled up
	 */
	public boolean scrollUp(boolean approved);

	/**
	 * Scrolls the item down
	 * 
	 * @param approved if approved & can scroll scroll down
	 * @return true if can be scrolled down
	 */
	public boolean scrollDown(boolean approved);
	}
