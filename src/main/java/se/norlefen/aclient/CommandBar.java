package se.norlefen.aclient;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Tracks the state of a canvas command bar, for example the visible commands and its extended commands (if any).
 */
public class CommandBar
{
	public int kind = 0;
	public Vector entries = null;
	public javax.microedition.lcdui.Command leftCommand = null;
	public javax.microedition.lcdui.Command rightCommand = null;
	public Vector extras = null;
	public boolean visible = false;
	public Vector slots = null;
	public boolean dirty = false;
	public int index = 0;

	public CommandBar()
	{
		this(0);
	}

	public CommandBar(int kind)
	{
		this.kind = kind;
		entries = new Vector();
		slots = new Vector();
	}

	/**
	 * Sets the visible commands.
	 * 
	 * @param left  the command to display on the left side
	 * @param right  the command the display on the right side
	 */
	public void setCommands(javax.microedition.lcdui.Command left, javax.microedition.lcdui.Command right)
	{
		leftCommand = left;
		rightCommand = right;
	}

	/**
	 * Gets the slot associated with an {@link ItemContainer}.
	 * 
	 * @param target  an {@link ItemContainer}
	 * @return the matching slot, or null if there is none
	 */
	public Slot findSlot(ItemContainer target)
	{
		if (slots == null)
			return null;

		Slot s = null;
		for (int i = 0; i < slots.size(); i ++) {
			if (((Slot) slots.elementAt(i)).target == target) {
				s = (Slot) slots.elementAt(i);
				break;
			}
		}

		return s;
	}
}
