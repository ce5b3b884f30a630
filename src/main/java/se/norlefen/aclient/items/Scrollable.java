package se.norlefen.aclient.items;

/** Items that may grow beyond the visible area and can be scrolled. */
public interface Scrollable {

    /**
     * Returns the max height or the height depending on scrolling.
     * @return The height in points
     */
    public int getHeightFor(boolean max);

    /**
     * Determines whether the item can be scrolled.
     * @return true if scrollable
     */
    public boolean isScrollable();

    /**
     * Returns the number of rows the item spans.
     * @return The row count
     */
    public int getRowCount();

    /** Resets scrolling to the first row */
    public void resetScroll();

    /**
     * Scrolls the item down one row.
     * @return true if downscroll were possible
     */
    public boolean scrollDown();

    /**
     * Scrolls the item up one row.
     * @return true if upscroll were possible
     */
    public boolean scrollUp();
}
