/*
 * Lets an item report whether its row is visible and its row height.
 */
package se.norlefen.aclient.items;

public interface Measurable {
  public boolean isVisibleRow();
  public int getRowHeight();
}
