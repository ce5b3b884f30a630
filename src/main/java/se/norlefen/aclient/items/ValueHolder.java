/*
 * Lets an item expose an untyped value together with integer flags.
 */
package se.norlefen.aclient.items;

public interface ValueHolder {
  Object getValue();
  int getFlags();
}
