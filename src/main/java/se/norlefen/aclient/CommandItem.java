package se.norlefen.aclient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.items.Item;

/**
 * An item that maps its two commands to the left and right soft keys, respectively.
 */
public class CommandItem extends Item
{
	/** The command that is shown on the left side */
	public Command leftCommand = null;
	/** The command that is shown on the right side */
	public Command rightCommand = null;

	protected int textColor = 0x000000;
	protected int backColor = 0x000000;

	protected Font font = null;

	protected int padding = 6;

	protected Image icon = null;
	protected TiledImage iconDrawer = null;

	public CommandItem(Command left, Command right, int backColor, int textColor, Font font)
	{
		setCommands(left, right);

		this.textColor = textColor;
		this.backColor = backColor;
		this.font = font;
		// Font height plus one pixel above and below the label.
		height =  font.getHeight() + 2;
	}

	/**
	 * Sets the commands to be displayed.
	 * 
	 * @param left  the command to be shown on the left side
	 * @param right  the command to be shown on the right side
	 */
	public void setCommands(Command left, Command right)
	{
		leftCommand = left;
		rightCommand = right;
	}

	/**
	 * Sets an icon to be drawn as a background.
	 * 
	 * @param icon an image
	 */
	public void setIcon(Image icon)
	{
		this.icon = icon;
		// Recomputed from the font first, so a smaller or null icon also shrinks the height.
		height =  font.getHeight() + 2;
		if (icon != null)
			height = Math.max(height, icon.getHeight());
	}

	//draws this item
	public void paint(Graphics g)
	{
		g.setFont(font);
		// Icon takes precedence over iconDrawer, which takes precedence over a plain fill.
		if (icon != null) {
			// Tiles are vertically centred and repeat across the width. For width 100 and icon
			// width 30, tiles start at x, x+30, x+60 and x+90; the last tile overruns unless
			// clipped.
			int cy = y + (height - icon.getHeight()) / 2;
			for (int i = x; i < x + width; i += icon.getWidth())
				g.drawImage(icon, i, cy, Graphics.TOP | Graphics.LEFT);
		}
		else if (iconDrawer != null) {
			int cy = y + (height - iconDrawer.getHeight()) / 2;
			for (int i = x; i < x + width; i += iconDrawer.getWidth())
				iconDrawer.drawAt(g, i, cy);
		}
		else {
			g.setColor(backColor);
			g.fillRect(x, y, width, height);
		}

		g.setColor(textColor);
		if (leftCommand != null) {
			int cx = x + padding;
			g.drawString(leftCommand.getLabel(), cx, se.norlefen.aclient.items.TextItem.baselineY(font, y), Graphics.TOP | Graphics.LEFT);
		}
		if (rightCommand != null) {
			// The right label is anchored by its right edge, padding pixels in from the item's
			// right side.
			int cx = x + getWidth() - padding;
			g.drawString(rightCommand.getLabel(), cx, se.norlefen.aclient.items.TextItem.baselineY(font, y), Graphics.TOP | Graphics.RIGHT);
		}
	}
}
