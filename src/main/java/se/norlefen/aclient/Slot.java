package se.norlefen.aclient;

/**
 * Used with {@link CommandBar} to keep track of the screen layout.
 */
public class Slot
{
	/**
	 * Container whose focus, scroll position and selection this slot records.
	 */
	public ItemContainer target = null;
	public int focusId = 0;
	public int topId = 0;
	public int selectedIndex = 0;

	public Slot()
	{
	}

	public Slot(ItemContainer item)
	{
		this.target = item;
	}
}
