package se.norlefen.aclient.items;

/**
 * Allows moving the selection among the sub-items of the given object
 */
public interface Layoutable {
	/**
	 * Each implementer decides the index range and what the booleans report.
	 */
	public void setSelectedIndex(int index);
	public int getSelectedIndex();
	public boolean selectPrevious();
	public boolean selectNext();
	}
