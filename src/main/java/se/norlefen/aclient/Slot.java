package se.norlefen.aclient;

/**
 * Used with {@link CommandBar} to keep track of the screen layout.
 */
public class Slot
{
	public ItemContainer target = null;
	public int span = 0;
	public int x = 0;
	public int y = 0;

	public Slot()
	{
	}

	public Slot(ItemContainer item)
	{
		this.target = item;
	}
}
