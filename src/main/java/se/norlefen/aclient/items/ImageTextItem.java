package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;

/**
 * An item that shows a text in the middle surrounded by
 * images and subtexts.
 */

public class ImageTextItem extends Item implements ItemFactory {
	/* properties */
	private String leftText = null;
	private Image leftImage = null;
	private String centerText = null;
	private Image rightImage = null;
	private String subText = null;
	private int backColor = -1;
	private int textColor = 0;
	private int borderColor = -1;
	private int focusBackColor = -1;
	private int focusTextColor = -1;
	private int underlineColor = -1;

	/* fields */
	private Font font = BaseCanvas.getInstance().plainFont;

	/** 
	 * Creates a new, empty ImageTextItem.
	 */

	public ImageTextItem() { 
	}

	/** 
	 * Creates a new ImageTextItem.
	 */

	public ImageTextItem(Vector properties) {
		/* parse properties */
		backColor = Integer.parseInt(properties.elementAt(1).toString());
		textColor = Integer.parseInt(properties.elementAt(2).toString());
		leftText = properties.elementAt(3).toString();
		if(properties.elementAt(4) instanceof Image) {
			leftImage = (Image)properties.elementAt(4);
		}
		centerText = properties.elementAt(5).toString();
		if(properties.elementAt(6) instanceof Image) {
			rightImage = (Image)properties.elementAt(6);
		}
		subText = properties.elementAt(7).toString();
		if(properties.size() > 8) {
			underlineColor = Integer.parseInt(properties.elementAt(8).toString());
		}
		if(properties.size() > 9) {
			borderColor = Integer.parseInt(properties.elementAt(9).toString());
		}
		if(properties.size() > 10) {
			focusBackColor = Integer.parseInt(properties.elementAt(10).toString());
		}
		if(properties.size() > 11) {
			focusTextColor = Integer.parseInt(properties.elementAt(11).toString());
		}

		/* fixed size */
		height = font.getHeight() + 2;
		// A non-empty subtext adds a second line; an empty one keeps the item one line high.
		if(!(""  .equals(subText))) {
			height += font.getHeight();
		}
	}

	/**
	 * Gets the type of the item.
	 */

	public int getType() {
		return 10;
	}


	/**
	 * Implementation of the ItemFactory interface.
	 */

	public Item createItem(Vector properties) {
		return new ImageTextItem(properties);
	}

	/** 
	 * Paints the item.
	 */

	public void paint(Graphics g) {
		/* evaluate text color */
		int mainTextColor = focused && focusTextColor != -1 ? focusTextColor : textColor;

		/* evaluate back color */
		int mainBackColor = focused && focusBackColor != -1 ? focusBackColor : backColor;

		/* define padding */
		final int LR_PAD = 2;

		/* width of a tab position */
		int xpos;
		// The width of "000" is the tab unit. Left text is right-aligned in the first tab, the
		// right image is centered in the second, and center text starts after two tabs.
		int maxTextWidth = font.stringWidth("000");

		/* paint back if not transparent */
		if(mainBackColor != -1) {
			g.setColor(mainBackColor);
			g.fillRect(x, y, width, height);
		}

		/* text color */
		g.setColor(mainTextColor);

		/* paint the image to the left of the text */
		xpos = x + LR_PAD;
		if(!(""  .equals(leftText))) {
			int tabWidth = maxTextWidth;

			/* text on line 1 */
			g.drawString(leftText, xpos + tabWidth, TextItem.baselineY(font, y), Graphics.TOP | Graphics.RIGHT);
			xpos += tabWidth + LR_PAD;

			if(leftImage != null) {
				// This local width shadows the item's width field only inside this block.
				int width = tabWidth;
				int xalign = xpos + (width - leftImage.getWidth()) / 2;
				// With both images, the left one is centered in the top half and the right one in
				// the bottom half; a single image is centered over the whole height.
				int valign = rightImage == null 
					?
					/* it's the whole height */
					y + (height - leftImage.getHeight()) / 2
					:
					/* vcenter in the top half */
					y + (height / 2 - leftImage.getHeight()) / 2
					;
				g.drawImage(leftImage, xalign, valign, Graphics.LEFT | Graphics.TOP);
			}
		}
		else {
			/* align left image across two tab positions */
			if(leftImage != null) {
				// Without left text, the left image is centered across both tab positions plus the
				// padding between them.
				int width = maxTextWidth * 2 + LR_PAD;
				int xalign = x + (width - leftImage.getWidth()) / 2;
				int valign = rightImage == null 
					?
					/* it's the whole height */
					y + (height - leftImage.getHeight()) / 2
					:
					/* vcenter in the top half */
					y + (height / 2 - leftImage.getHeight()) / 2
					;
				g.drawImage(leftImage, xalign, valign, Graphics.LEFT | Graphics.TOP);
			}
		}

		/* text on line 1 */
		xpos = x + LR_PAD + maxTextWidth * 2 + LR_PAD;
		g.drawString(centerText, xpos, TextItem.baselineY(font, y), Graphics.TOP | Graphics.LEFT);

		/* image to the right of the text */
		if(rightImage != null) {
			/* center in the second tab position */
			int xalign = x + LR_PAD + maxTextWidth + LR_PAD + (maxTextWidth - rightImage.getWidth()) / 2;
			int yalign = leftImage == null
				?
				/* it's the whole height */
				y + (height - rightImage.getHeight()) / 2
				:
				/* vcenter in the bottom half */
				y + height / 2 + (height / 2 - rightImage.getHeight()) / 2
				;
			g.drawImage(rightImage, xalign, yalign, Graphics.LEFT | Graphics.TOP);
		} 

		/* text on line 2 */
		if(!(""  .equals(subText))) {
			int xalign = x + LR_PAD + maxTextWidth * 2 + LR_PAD;
			int yalign = TextItem.baselineY(font, y) + font.getHeight();
			g.drawString(
				subText,
				xalign,
				yalign,
				Graphics.TOP | Graphics.LEFT);

		}
	

		/* paint border if we have one and focused */
		if(underlineColor != -1) {
			/* draw focused background */
			if(focused && borderColor != -1) {
				g.setColor(borderColor);
				// With an underline the focus frame ends one pixel higher so the underline stays
				// visible.
				g.drawRect(x, y, width - 1, height - 2);
				g.drawRect(x + 1, y + 1, width - 3, height - 4);
			}

			/* draw separator line */
			g.setColor(underlineColor);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		else if(focused && borderColor != -1) { 
			/* draw focused background */
			g.setColor(borderColor);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		}
	}
}
