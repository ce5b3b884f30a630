/*
 * Declares a contract for building an Item from a Vector of data and reporting an int type.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

public interface ItemFactory {
    public int getType();
    public Item createItem(Vector data);
}
