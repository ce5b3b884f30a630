/*
 * Declares whether an item animates, and a call to advance it.
 */
package se.norlefen.aclient.items;

public interface Animated {
    public boolean isAnimated();
    public boolean advance();
}
