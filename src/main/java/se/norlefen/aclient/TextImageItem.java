/*
 * Paints either a one-line text on a filled background or, when no text was given, the inherited
 * animated image. The text constructor sizes the item from the shared BaseCanvas plain font, while
 * the image constructor leaves the text null, so painting falls through to the superclass.
 */
package se.norlefen.aclient;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An {@link se.norlefen.aclient.items.AnimatedImageItem} that can also carry a text.
 */
public class TextImageItem extends se.norlefen.aclient.items.AnimatedImageItem
{
	protected String text = null;
	protected int textColor = 0x000000;
	protected int backColor = 0xFFFFFF;
	protected Font font;
	
	public TextImageItem(String text, int textColor, int backColor)
	{
		font = BaseCanvas.getInstance().plainFont;

		this.text = text;
		this.textColor = textColor;
		this.backColor = backColor;
		// One pixel of margin on each side, matching the x + 1 draw offset: a 40-pixel string
		// gives a width of 42.
		this.width = font.stringWidth(text) + 2;
		this.height = font.getHeight() + 2;
	}

	public TextImageItem(Image image, int frameCount, int frameDelay, int alignment, boolean vertical, int borderColor, int focusBorderColor)
	{
		super(image, frameCount, frameDelay, alignment, vertical, borderColor, focusBorderColor, 0);
		font = BaseCanvas.getInstance().plainFont;
	}

	/**
	 * Draws the text on its background when the item has no image
	 */
	public void paint(Graphics g)
	{
		// A null text marks an image-constructed item.
		if (text == null) {
			super.paint(g);
			return;
		}
		g.setColor(backColor);
		g.fillRect(x, y, width, height);
		g.setColor(textColor);
		g.setFont(font);
		g.drawString(text, x + 1, se.norlefen.aclient.items.TextItem.baselineY(font, y + 1), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Always returns true
	 */
	public boolean isBound()
	{
		return true;
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Becoming visible restarts the animation from its first frame.
		if (visible)
			frameIndex = 0;
	}
}
