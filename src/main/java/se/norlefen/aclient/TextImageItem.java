package se.norlefen.aclient;

import javax.microedition.lcdui.Font;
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
		this.width = font.stringWidth(text) + 2;
		this.height = font.getHeight() + 2;
	}

	public TextImageItem(Image image, int frameWidth, int frameHeight, int numFrames, boolean hLooping, int pauseAfter, int pauseFrame)
	{
		super(image, frameWidth, frameHeight, numFrames, hLooping, pauseAfter, pauseFrame, 0);
		font = BaseCanvas.getInstance().plainFont;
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
		if (visible)
			frameIndex = 0;
	}
}
