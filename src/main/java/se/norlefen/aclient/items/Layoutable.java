package se.norlefen.aclient.items;

/**
 * Allows indent of the given object
 */
public interface Layoutable {
	public void setIndent(int indent);
	public int getLevel();
	public boolean isExpandable();
	public boolean isSelectable();
	}
