/*
 * Declares a contract for returning one Item or an Item array, each call taking a focusedOnly
 * flag.
 */
package se.norlefen.aclient.items;

public interface ItemProvider {
    public Item[] getItems(boolean focusedOnly);
    public Item getItem(boolean focusedOnly);
}
