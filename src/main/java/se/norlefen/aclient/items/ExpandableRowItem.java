package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

/**
 * An item that shows detailed information about a list item when it's selected.
 * To be used in lists.
 */

public class ExpandableRowItem extends Item implements Selectable, Scrollable, ItemFactory {
	/* properties */
	private int backColor = -1;
	private int textColor = 0;
	private Image bgImage = null;
	private TiledImage bgPainter = null;
	private Object[] cells = null;
	private int[] cellAligns = null;
	private int[] cellWeights = null;
	private int[] cellStyles = null;
	private int[] cellColors = null;
	private int cellGap = 0;
	private String detailText = null;
	private String[][] detailRows = null;
	private int focusBorderColor = -1;
	private int selectedBackColor = -1;
	private int selectedTextColor = -1;
	private int separatorColor = -1;

	/* fields */
	private Font font = BaseCanvas.getInstance().plainFont;
	private boolean expanded = false;
	private int rowHeight = 0;
	private int detailScroll = 0;

	/** 
	 * Creates a new, empty ExpandableRowItem.
	 */

	public ExpandableRowItem() {
	}

	/** 
	 * Creates a new ExpandableRowItem.
	 */

	public ExpandableRowItem(Vector properties) {
		/* parse properties */
		backColor = Integer.parseInt(properties.elementAt(1).toString());
		textColor = Integer.parseInt(properties.elementAt(2).toString());

		if(properties.elementAt(3) instanceof Image) {
			bgImage = (Image)properties.elementAt(3);
		}
		else if(properties.elementAt(3) instanceof TiledImage) {
			bgPainter = (TiledImage)properties.elementAt(3);
		}

		if(properties.elementAt(4) instanceof Object[]) {
			cells = (Object[])properties.elementAt(4);
		}
		if(properties.elementAt(5) instanceof int[]) {
			cellAligns = (int[])properties.elementAt(5);
		}
		if(properties.elementAt(6) instanceof int[]) {
			cellWeights = (int[])properties.elementAt(6);
		}
		if(properties.elementAt(7) instanceof int[]) {
			cellStyles = (int[])properties.elementAt(7);
		}
		if(properties.elementAt(8) instanceof int[]) {
			cellColors = (int[])properties.elementAt(8);
		}
		if(properties.size() > 9) {
			cellGap = Integer.parseInt(properties.elementAt(9).toString());
		} 
		if(properties.size() > 10) {
			detailText = properties.elementAt(10).toString();
		} 
		if(properties.size() > 11) {
			flags = Integer.parseInt(properties.elementAt(11).toString());
		}
		if(properties.size() > 12) {
			separatorColor = Integer.parseInt(properties.elementAt(12).toString());
		}
		if(properties.size() > 13) {
			focusBorderColor = Integer.parseInt(properties.elementAt(13).toString());
		}
		if(properties.size() > 14) {
			selectedBackColor = Integer.parseInt(properties.elementAt(14).toString());
		}
		if(properties.size() > 15) {
			selectedTextColor = Integer.parseInt(properties.elementAt(15).toString());
		}
		updateLayout();
	}

	/**
	 * Gets the type of the item.
	 */

	public int getType() {
		return 19;
	}

	/**
	 * Implementation of the ItemFactory interface.
	 */

	public Item createItem(Vector properties) {
		return new ExpandableRowItem(properties);
	}

	/**
	 * Calculates the width and height of the item.
	 */

	private void updateLayout() {
		/* width */
		if(width == 0) {
			// Width 0 means unset, so take the screen width less the scrollbar; otherwise clamp to
			// it.
			width = BaseCanvas.screenWidth - BaseCanvas.getInstance().getScrollbarWidth();
		}
		else {
			width = Math.min(width, BaseCanvas.screenWidth - BaseCanvas.getInstance().getScrollbarWidth());
		}
		// One text line plus 2 pixels; rowHeight keeps this row height so images are centered in
		// the row even when height includes detail lines.
		height = font.getHeight() + 2;
		rowHeight = height;

		/* lines of detail text */
		if(expanded && detailText != null && !(""  .equals(detailText))) {
			/* parse once */
			if(detailRows == null) {
				/* wrap text */
				String[] detail = TextItem.wrapText(font, detailText, width - 2);

				/* split in columns */
				detailRows = new String[detail.length][];
				for(int i = 0; i < detail.length; i++) {
					detailRows[i] = TextItem.splitText(font, detail[i], '\t');
				}
				detail = null;
			}
			height += detailRows.length * font.getHeight();
		}
	}

	/** 
	 * Expands the item to show the detail text.
	 */

	public void expand(boolean deep) {
		expanded = true;
		updateLayout(); 
	}

	/** 
	 * Collapses the item.
	 */

	public void collapse(boolean deep) {
		expanded = false;
		updateLayout();
	}

	/** 
	 * Toggles the expanded state.
	 */

	public void toggle(boolean deep) {
		// Toggling always starts the detail from the top.
		detailScroll = 0;
		if(expanded) {
			collapse(deep);
		}
		else {
			expand(deep);
		}
	}

	/** 
	 * Determines if the item is expanded.
	 */

	public boolean isExpanded() {
		return expanded;
	}

	/** 
	 * Determines if the item has detail text to show.
	 */

	public boolean isExpandable() {
		return detailText != null && !(""  .equals(detailText));
	}

	/** 
	 * Determines if this item is scrollable.
	 */

	public boolean isScrollable() {
		return false;
	}

	/**
	 * Gets the full height, or the height without the detail rows scrolled out.
	 */

	public int getHeightFor(boolean max) {
		if(max) {
			return height;
		}
		else if(expanded && detailScroll != 0 && detailRows != null) {
			// While scrolled, the row itself is hidden and the first detailScroll - 1 detail lines
			// are scrolled out, so the visible height is the remaining lines plus one. For
			// example, 5 lines with detailScroll 2 give (5 - 2 + 1) = 4 font heights.
			return (detailRows.length - detailScroll + 1) * font.getHeight();
		}
		else {
			return height;
		}
	}

	/**
	 * Gets the current number of rows in the list, for the 
	 * purposes of paging.
	 */

	public int getRowCount() {
		// One row for the item plus one per detail line, for paging.
		return (expanded && detailRows != null) ? detailRows.length + 1 : 1;
	}

	/**
	 * Resets the scroll position of the detail text.
	 */

	public void resetScroll() {
		detailScroll = 0;
	}

	/**
	 * Scrolls down one step
	 * @return true if something happened
	 */

	public boolean scrollDown() {
		if(!expanded) {
			return false;
		}
		else if(detailScroll < detailRows.length) {
			detailScroll++;
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Scrolls up one step
	 * @return true if something happened
	 */

	public boolean scrollUp() {
		if(!expanded) {
			return false;
		}
		else if(detailScroll > 0) {
			detailScroll--;
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines if this item should be handled by a
	 * Selectable independently.
	 */

	public boolean isBound() {
		// An item with detail text is bound even when the superclass says otherwise.
		return (detailText != null && !(""  .equals(detailText))) || super.isBound();
	}

	/** 
	 * Gets the flags for this item.
	 */

	public int getFlags() {
		return flags;
	}

	/**
	 * Determines the total size of the cell with the
	 * given index, based on width and position.
	 */

	private int textCellWidth(int i, String s) {
		if(cellWeights != null && cellWeights.length > i) {
			// Weights are percentages of the inner width left after the gaps. For example, width
			// 102, three weights and gap 5 give (100 - 10) * 50 / 100 = 45 for weight 50.
			int cellWidth = ((width - 2) - cellGap * (cellWeights.length - 1)) * cellWeights[i] / 100;

			/* if weight is low, try to fit the text */
			if(cellWeights[i] < 10) {
				cellWidth = Math.max(cellWidth, font.stringWidth(s));
			}
			return cellWidth;
		}
		else {
			return 0;
		}
	}
	private int imageCellWidth(int i, Image image) {
		if(cellWeights != null && cellWeights.length > i) {
			/* either the image width or cell width */
			return Math.max(
				image.getWidth(),
				((width - 2) - cellGap * (cellWeights.length - 1)) * cellWeights[i] / 100);
		}
		else {
			return 0;
		}
	}
	private int drawableCellWidth(int i, TiledImage image) {
		if(cellWeights != null && cellWeights.length > i) {
			/* either the image width or cell width */
			return Math.max(
				image.getWidth(),
				((width - 2) - cellGap * (cellWeights.length - 1)) * cellWeights[i] / 100);
		}
		else {
			return 0;
		}
	}

	private int cellAlign(int i) {
		if(cellAligns != null && cellAligns.length > i) {
			return cellAligns[i];
		}
		else {
			return 0;
		}
	}

	private int cellColor(int i) {
		if(cellColors != null && i >= 0 && cellColors.length > i) {
			return cellColors[i];
		}
		else {
			// Index -1, used for detail lines, always falls through to the row text color, which
			// switches while focused.
			return focused && selectedTextColor != -1 ? selectedTextColor : textColor;
		}
	}

	/**
	 * Paints the item and all its cells.
	 */

	public void paint(Graphics g) {
		/* set up default font */
		g.setFont(font);

		/* paint selected/normal background */
		int bgColor = focused && selectedBackColor != -1 ? selectedBackColor : backColor;
		if(bgColor != -1) {
			g.setColor(bgColor);
			g.fillRect(x, y, width, getHeightFor(false));
		}

		/* paint background if exists, not on detail row */
		if(detailScroll == 0) {
			if(bgImage != null) {
				int xplus = bgImage.getWidth();

				int ystart = y + (rowHeight - bgImage.getHeight()) / 2;
				for(int xpos = x; xpos < x + width; xpos += xplus) {
					// The last tile is clipped at the item's right edge.
					if(xpos + xplus <= x + width) {
						g.drawImage(bgImage, xpos, ystart, Graphics.LEFT | Graphics.TOP);
					}
					else {
						TiledImage.drawImageClipped(g, bgImage, 0, 0, x + width - xpos, bgImage.getHeight(), xpos, ystart);
					}
				}
			}
			else if(bgPainter != null) {
				int xplus = bgPainter.getWidth();

				int ystart = y + (rowHeight - bgPainter.getHeight()) / 2;
				for(int xpos = x; xpos < x + width; xpos += xplus) {
					if(xpos + xplus <= x + width) {
						bgPainter.drawAt(g, xpos, ystart);
					}
					else {
						bgPainter.drawRegion(g, xpos, ystart, x + width - xpos, bgPainter.getHeight());
					}
				}
			}
		}

		/* paint the row or cells */
		int xpos = x + 2;
		int	leftCellWidth = 0;		
		int rightCellWidth = 0;		
		String s = null;
		TiledImage t = null;
		if(cells != null && detailScroll == 0) {
			for(int i = 0; i < cells.length; i++) {
				/* set color for this cell */
				g.setColor(cellColor(i));

				/* paint cell */
				int cellType = 1;
				if(cells[i] instanceof Image) {
					cellType = 2;
				}
				else if(cells[i] instanceof TiledImage) {
					cellType = 3;
				}

				/* align and paint */
				int cellWidth = 0;
				int halign = cellAlign(i);
				switch(cellType) {
				case 1:
					/* text */
					s = cells[i].toString();
					cellWidth = textCellWidth(i, s);				

					/* default to align left */
					int anchor = Graphics.LEFT;
					switch(halign) {
					case 0: 
						anchor = Graphics.LEFT; 
						break;
					case 1:
						xpos += cellWidth / 2;
						anchor = Graphics.HCENTER;
						break;
					case 2:
						// Right alignment pins the text to the cell's right edge, but never past
						// the right padding.
						xpos = Math.min(xpos + cellWidth, x + width - 2);
						anchor = Graphics.RIGHT;
						break;
					}
					
					/* paint text */
					int baseLine = TextItem.baselineY(font, y);
					g.drawString(
						TextItem.truncate(font, s, cellWidth),
						xpos, baseLine, Graphics.TOP | anchor);

					/* reset x */
					switch(halign) {
					case 0:
						xpos += cellWidth;
						break;
					case 1:
						xpos += cellWidth / 2;
						break;
					}
					break;
				case 2:
					/* image, align it */
					Image image = (Image)cells[i];
					cellWidth = imageCellWidth(i, image);

					/* align */
					switch(halign) {
					case 1: xpos += (cellWidth - image.getWidth()) / 2; break;
					case 2: xpos = xpos + cellWidth - image.getWidth(); break;
					}

					/* paint image */
					g.drawImage(
						image,
						xpos, y + (rowHeight - image.getHeight()) / 2, 
						Graphics.LEFT | Graphics.TOP);

					/* reset for center/right */
					switch(halign) {
					case 0: xpos += cellWidth; break;
					case 1: xpos += image.getWidth() + (cellWidth - image.getWidth()) / 2; break;
					case 2: xpos += image.getWidth(); break;
					}
					break;
				case 3:
					/* drawable, align it */
					t = (TiledImage)cells[i];
					cellWidth = drawableCellWidth(i, t);

					/* align */
					switch(halign) {
					case 1: xpos += (cellWidth - t.getWidth()) / 2; break;
					case 2: xpos = xpos + cellWidth - t.getWidth(); break;
					}

					/* paint image */
					t.drawAt(g, xpos, y + (rowHeight - t.getHeight()) / 2);

					/* reset for center/right */
					switch(halign) {
					case 0: xpos += cellWidth; break;
					case 1: xpos += t.getWidth() + (cellWidth - t.getWidth()) / 2; break;
					case 2: xpos += t.getWidth(); break;
					}
					break;
				}

				/* after normal cell, increase x */
				xpos += cellGap;
				// The first and last cell widths become margins, and the detail columns are laid
				// out between them.
				if(i == 0) {
					leftCellWidth = cellWidth;
				}
				if(i == cells.length - 1) {
					rightCellWidth = cellWidth;
				}
			}
		}

		/* paint line, one by one */
		if(expanded && detailRows != null) {
			g.setColor(cellColor(-1));

			/* Paint the lines with data, using table format if given */
			int line = detailScroll > 0 ? y : y + rowHeight;

			/* scrolled to? */
			int startrow = detailScroll > 1 ? detailScroll - 1 : 0;
			for(int row = startrow; row < detailRows.length; row++) {
				String[] cols = detailRows[row];
				int cellWidth = 0;

				/* column width will be the same if alignment is used */
				if((flags & 1) != 0) {
					cellWidth = ((width - 2) - leftCellWidth - rightCellWidth) / cols.length;
				}

				/* columns */
				xpos = x + 2 + leftCellWidth;
				for(int col = 0; col < cols.length; col++) {
					/* if not aligned, get the width of each column */
					if((flags & 1) == 0) {
						cellWidth = 0;
						for(int mr = 0; mr < detailRows.length; mr++) {
							if(col < detailRows[mr].length) cellWidth = Math.max(cellWidth, font.stringWidth(detailRows[mr][col]));
						}
					}

					/* advance to next column */
					xpos += cellWidth;

					/* print the cell */
					g.drawString(cols[col], xpos, line, Graphics.RIGHT | Graphics.TOP);

					/* if not aligned, one space between columns */
					if((flags & 1) == 0) {
						xpos += 2;
					} 
				}
				line += font.getHeight();
			}
		}

		/* paint border if we have one and focused */
		if(separatorColor != -1) {
			/* draw focused background */
			if(focused && focusBorderColor != -1) {
				g.setColor(focusBorderColor);
				g.drawRect(x, y, width - 1, height - 2);
				g.drawRect(x + 1, y + 1, width - 3, height - 4);
			}

			/* draw separator line */
			g.setColor(separatorColor);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		else if(focused && focusBorderColor != -1) { 
			/* draw focused background */
			g.setColor(focusBorderColor);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		}
	}
}

/* EOF */
