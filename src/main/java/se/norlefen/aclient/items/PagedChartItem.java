package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ResultListener;

/**
 * An item that presents a chart with scroll arrows.
 */

public class PagedChartItem extends Item implements ItemFactory {
	/* properties */
	private int backColor = -1;
	private int textColor = 0;
	private String title = null;
	private String subtitle = null;
	private String[] topLabels = null;
	private String[] bottomLabels = null;
	private int[] lineValues = null;
	private int[] pageData = null;
	private int gridRows = -1;
	private int gridColumns = -1;
	private int hLineColor = -1;
	private int vLineColor = -1;
	private int lineColor = -1;
	private int fillColor = -1;
	private Image leftArrowImage = null;
	private Image rightArrowImage = null;
	private int focusBorderColor = -1;
	private int focusBackColor = -1;
	private int focusTextColor = -1;
	private int borderColor = -1;

	/* fields */
	private Font font = BaseCanvas.getInstance().plainFont;
	private int rowSpacing = 0;
	private int columnWidth = 0;
	private int visibleColumns = 0;
	private int firstColumn = 0;

	/** 
	 * Creates a new, empty PagedChartItem.
	 */

	public PagedChartItem() { 
	}

	/** 
	 * Creates a new PagedChartItem.
	 */

	public PagedChartItem(Vector properties) {
		/* parse properties */
		backColor = Integer.parseInt(properties.elementAt(1).toString());
		textColor = Integer.parseInt(properties.elementAt(2).toString());
		title = properties.elementAt(3).toString();
		subtitle = properties.elementAt(4).toString();
		if(properties.elementAt(5) instanceof String[]) {
			topLabels = (String[])properties.elementAt(5);
		}
		if(properties.elementAt(6) instanceof String[]) {
			bottomLabels = (String[])properties.elementAt(6);
		}
		if(properties.elementAt(7) instanceof int[]) {
			lineValues = (int[])properties.elementAt(7);
		}
		if(properties.elementAt(8) instanceof int[]) {
			pageData = (int[])properties.elementAt(8);
		}
		gridRows = Integer.parseInt(properties.elementAt(9).toString());
		gridColumns = Integer.parseInt(properties.elementAt(10).toString());
		hLineColor = Integer.parseInt(properties.elementAt(11).toString());
		vLineColor = Integer.parseInt(properties.elementAt(12).toString());
		lineColor = Integer.parseInt(properties.elementAt(13).toString());
		fillColor = Integer.parseInt(properties.elementAt(14).toString());

		if(properties.elementAt(15) instanceof Image) {
			leftArrowImage = (Image)properties.elementAt(15);
		}
		if(properties.elementAt(16) instanceof Image) {
			rightArrowImage = (Image)properties.elementAt(16);
		}
		if(properties.size() > 17) {
			borderColor = Integer.parseInt(properties.elementAt(17).toString());
		}
		if(properties.size() > 18) {
			focusBorderColor = Integer.parseInt(properties.elementAt(18).toString());
		}
		if(properties.size() > 19) {
			focusBackColor = Integer.parseInt(properties.elementAt(19).toString());
		}
		if(properties.size() > 20) {
			focusTextColor = Integer.parseInt(properties.elementAt(20).toString());
		}
	}

	/**
	 * Gets the type of the item.
	 */

	public int getType() {
		return 17;
	}


	/**
	 * Implementation of the ItemFactory interface.
	 */

	public Item createItem(Vector properties) {
		return new PagedChartItem(properties);
	}

	/**
	 * Sets the size of the item.
	 */

	public void setSize(int width, int height) {
		/* only if changed */
		if(this.width == width && this.height == height) {
			return;
		}
		super.setSize(width, height);

		/* calc spacing between columns and rows */
		rowSpacing = (height - 2 - font.getHeight() * 3) / gridRows;
		columnWidth = 0;
		for(int i = 0; i < bottomLabels.length; i++) {
			columnWidth = Math.max(columnWidth, font.stringWidth(bottomLabels[i]));
		}
		for(int i = 0; i < topLabels.length; i++) {
			columnWidth = Math.max(columnWidth, font.stringWidth(topLabels[i]));
		}

		/* add padding, then halve since the bottom labels alternate rows */
		columnWidth = (columnWidth + 10) / 2;

		/* this many columns */
		visibleColumns = (width - columnWidth) / columnWidth;

		/* start with the last columns of data */
		firstColumn = Math.max(0, pageData.length - visibleColumns);
	}

	/** 
	 * Paints the item.
	 */

	public void paint(Graphics g) {
		/* evaluate text color */
		int mainTextColor = focused && focusTextColor != -1 ? focusTextColor : textColor;

		/* evaluate back color */
		int mainBackColor = focused && focusBackColor != -1 ? focusBackColor : backColor;

		/* define padding around chart */
		final int LR_PAD = 2;
		final int TB_PAD = 2;

		/* set up default font */
		g.setFont(font);

		/* paint back */
		g.setColor(mainBackColor);
		g.fillRect(x, y, width, height);

		/* paint chart */
		int gridWidth = (visibleColumns - 1) * columnWidth;
		int gridHeight = (gridRows - 1) * rowSpacing;

		/* center the grid */
		int paddingLeftRight = (width - columnWidth - gridWidth) / 2;
		// The grid is centered vertically in the space above the three label lines.
		int paddingTopBottom = (height - 2 - font.getHeight() * 3 - gridHeight) / 2;

		/* fill the area between first and last */
		g.setColor(fillColor);
		g.fillRect(x + paddingLeftRight + columnWidth / 2, y + paddingTopBottom, gridWidth, gridHeight);

		/* vertical lines */
		g.setColor(vLineColor);
		int xstart = x + paddingLeftRight + columnWidth / 2;
		int ystart = y + paddingTopBottom;
		for(int column = 0; column < visibleColumns; column++) {
			/* paint vertical line */
			g.drawLine(xstart, ystart, xstart, ystart + gridHeight);

			/* step */
			xstart += columnWidth;
		}

		/* horizontal lines */
		g.setColor(hLineColor);
		xstart = x + paddingLeftRight + columnWidth / 2;
		ystart = y + paddingTopBottom;
		for(int row = 0; row < gridRows; row++) {
			/* paint horizontal line */
			g.drawLine(xstart, ystart, xstart + gridWidth, ystart);

			/* step */
			ystart += rowSpacing;
		}

		/* chart line */
		g.setColor(lineColor);
		int xpos = x + paddingLeftRight + columnWidth / 2;
		int lastx = -1;
		int lasty = -1;
		// lineValues, topLabels and bottomLabels are read at firstColumn + i, so each needs an
		// entry for every column that scrolling can reach.
		for(int i = 0; i < Math.min(lineValues.length, visibleColumns); i++) {
			/* paint chart line */
			int ypos = y + paddingTopBottom + (lineValues[firstColumn + i] - 1) * rowSpacing;

			/* draw to previous point */
			if(lastx != -1 && lasty != -1) {
				g.drawLine(lastx, lasty, xpos, ypos);
			}
			lastx = xpos;
			lasty = ypos;

			/* step */
			xpos += columnWidth;
		}

		/* labels */
		g.setColor(mainTextColor);
		int labelx = x + paddingLeftRight + columnWidth / 2;
		for(int i = 0; i < Math.min(topLabels.length, visibleColumns); i++) {
			/* output labels */
			g.drawString(topLabels[firstColumn + i], labelx, y + height - 3 * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
			String label = bottomLabels[firstColumn + i];
			int labely = 0;
			// Bottom labels alternate lines by absolute index, so a label keeps its line while
			// scrolling.
			if((firstColumn + i) % 2 == 0) {
				labely = y + height - 2 * font.getHeight();
			}
			else {
				labely = y + height - 1 * font.getHeight();
			}
			g.drawString(label, labelx, labely, Graphics.TOP | Graphics.HCENTER);
			
			/* step */
			labelx += columnWidth;
		}

		/* draw arrows */
		if(firstColumn > 0) {
			xstart = x + paddingLeftRight / 2;
			ystart = y + paddingTopBottom;
			if(leftArrowImage != null) {
				g.drawImage(leftArrowImage, xstart, ystart, Graphics.LEFT | Graphics.TOP);
			} 
			else {
				g.drawString("<<", xstart, ystart, Graphics.LEFT | Graphics.TOP);
			}
		}
		// The right arrow shows while more columns lie beyond the visible ones.
		if(firstColumn < pageData.length - visibleColumns) {
			xstart = x + width - paddingLeftRight / 2;
			ystart = y + paddingTopBottom;
			if(rightArrowImage != null) {
				g.drawImage(rightArrowImage, xstart, ystart, Graphics.RIGHT | Graphics.TOP);
			} 
			else {
				g.drawString(">>", xstart, ystart, Graphics.RIGHT | Graphics.TOP);
			}
		}

		/* paint border if we have one and focused */
		if(borderColor != -1) {
			/* draw focused background */
			if(focused && focusBorderColor != -1) {
				g.setColor(focusBorderColor);
				g.drawRect(x, y, width - 1, height - 2);
				g.drawRect(x + 1, y + 1, width - 3, height - 4);
			}

			/* draw separator line */
			g.setColor(borderColor);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		else if(focused && focusBorderColor != -1) { 
			/* draw focused background */
			g.setColor(focusBorderColor);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		}
	}

	/**
	 * Perform actions when a key is pressed.
	 * Overridden to handle scroll input.
	 */

	public boolean handleKey(int keyCode, int action, ResultListener resultListener) {
		boolean consumed = false;
		switch(action) {
		case Canvas.LEFT:
			if(firstColumn > 0) {
				firstColumn--;
				consumed = true;
			}
			break;
		case Canvas.RIGHT:
			if(firstColumn < pageData.length - visibleColumns) {
				firstColumn++;
				consumed = true;
			}
			break;
		}

		/* paint selection if we can scroll */
		setSelected(consumed);

		/* nobody scrolled, pass event on */
		if(!consumed) {
			consumed = super.handleKey(keyCode, action, resultListener);
		}
		return consumed;
	}

	/**
	 * Handles a touch on the item by scrolling left or right.
	 */

	public boolean handleTouch(int touchx, int touchy, int state, ResultListener resultListener) {
		/* skip other states */
		if(state != 0) {
			return false;
		}

		/* left half scrolls left, right half scrolls right */
		if(touchx >= x && touchx <= x + width) {
			// The touch is mapped to a LEFT or RIGHT key by which half was touched, with the
			// device key code for that action.
			return handleKey(
				touchx <= x + width / 2 
				?
				BaseCanvas.getInstance().getKeyCode(Canvas.LEFT)
				:
				BaseCanvas.getInstance().getKeyCode(Canvas.RIGHT),
				touchx <= x + width / 2 
				?
				Canvas.LEFT
				:
				Canvas.RIGHT,
				resultListener);
		}
		return false;
	}

	/**
	 * Determines if this item can be handled by a Selectable.
	 * This item handles its own selection, so the selection rules
	 * don't apply here.
	 */

	public boolean isBound() {
		// Always bound, since arrow keys scroll the chart itself.
		return true;
	}
}

/* EOF */
