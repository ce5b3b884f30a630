package se.norlefen.aclient.items;

/**
 * Interface for items that can handle selection.
 */
public interface Selectable {

    /**
     * Set item as current (focused).
     * @param b True if current
     */
    public void setHighlighted(boolean b);

    /**
     * Toggle state to pressed.
     * @param b The state
     */
    public void setPressed(boolean b);

    /** Sets the active state. */
    public void setActive(boolean active);

    /**
     * Can be activated.
     * @return True if active
     */
    public boolean isActive();

    /**
     * Is pressed.
     * @return True if pressed
     */
    public boolean isPressed();
}
