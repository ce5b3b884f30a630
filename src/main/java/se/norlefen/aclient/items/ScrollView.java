package se.norlefen.aclient.items;

/**
 * Implemented by items that scroll their own content
 */
public interface ScrollView {
 	/**
	 * Checks if this item can be scrolled
	 * 
	 * @param deep if true, check if nested items can be scrolled
	 * @return true if can be scrolled
	 */
	public boolean canScroll(boolean deep);
	
	
	/**
	 * Scrolls the item up
	 * 
	 * @param force if true, scroll even where scrolling is not offered
	 * @return true if can be scrolled up
	 */
	public boolean scrollUp(boolean force);

	/**
	 * Scrolls the item down
	 * 
	 * @param force if true, scroll even where scrolling is not offered
	 * @return true if can be scrolled down
	 */
	public boolean scrollDown(boolean force);
	}
