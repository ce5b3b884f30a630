package se.norlefen.aclient;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a region of an {@link javax.microedition.lcdui.Image}.
 */
public class TiledImage
{
	public Image image;
	public int srcX;
	public int srcY;
	public int width;
	public int height;

	/**
	 * Draws the original region at the specified position.
	 * 
	 * @param g  a {@link Graphics} instance
	 * @param x  the x-position (left)
	 * @param y  the y-position (top)
	 */
	public void drawAt(Graphics g, int x, int y)
	{
		drawImageClipped(g, image, srcX, srcY, width, height, x, y);
	}
	
	/**
	 * Draws the region starting at its source position, clipped to the specified size.
	 * 
	 * @param g  a {@link Graphics} instance
	 * @param x  the x-position (left)
	 * @param y  the y-position (top)
	 * @param width  a width
	 * @param height  a height
	 */
	public void drawRegion(Graphics g, int x, int y, int width, int height)
	{
		drawImageClipped(g, image, srcX, srcY, width, height, x, y);
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * Draws a rectangular part of an image.
	 * 
	 * @param g  a {@link Graphics} instance
	 * @param img  an Image object
	 * @param srcX  the x-position (left) in the source image
	 * @param srcY  the y-position (top) in the source image
	 * @param width  the width 
	 * @param height  the height 
	 * @param dstX  the x-position (left) in the destination image
	 * @param dstY  the y-position (top) in the destination image
	 */
	public static void drawImageClipped(Graphics g, Image img, int srcX, int srcY, int width, int height, int dstX, int dstY)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		g.clipRect(dstX, dstY, width, height);
		g.drawImage(img, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
