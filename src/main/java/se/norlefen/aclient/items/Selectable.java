package se.norlefen.aclient.items;

/**
 * Interface for items that expand and collapse when selected.
 */
public interface Selectable {

    /**
     * Expands the item.
     * @param deep True to expand its selectable children too
     */
    public void expand(boolean deep);

    /**
     * Collapses the item.
     * @param deep True to collapse its selectable children too
     */
    public void collapse(boolean deep);

    /** Toggles between expanded and collapsed. */
    public void toggle(boolean deep);

    /**
     * Is expanded.
     * @return True if expanded
     */
    public boolean isExpanded();

    /**
     * Can be expanded.
     * @return True if it has or may have something to show expanded
     */
    public boolean isExpandable();
}
