package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ResultListener;

public class TextItem extends Item implements ScrollView, Measurable, ItemFactory {
	private String text = null;
	private String[] lines = null;
	private int textColor = 0x00000000;
	private int backgroundColor = 0xFFFFFFFF;

	private Font font;
	private Font boldFont;
	private Font italicFont;

	private int firstLine, visibleLines, contentHeight, scrollBarWidth, minThumbHeight;
	private int thumbY, thumbHeight, thumbColor, scrollBarColor;
	private boolean scrollBarVisible = false, atEnd = false, scrollable = false;

	private static int baselineOffset = 0;
	private int scrollPosition;
	private int dragState;
	private int dragStartY;

	/**
	 * Constructs a new TextItem
	 */
	public TextItem() {
		font = BaseCanvas.getInstance().plainFont;
		boldFont = BaseCanvas.getInstance().boldFont;
		italicFont = BaseCanvas.getInstance().italicFont;

		firstLine = 0;
		visibleLines = 1;
		contentHeight = 0;

		scrollBarVisible = false;
		atEnd = false;

		scrollBarWidth = BaseCanvas.getInstance().getScrollbarWidth();
		minThumbHeight = BaseCanvas.getInstance().getThumbMinHeight();
		thumbColor = BaseCanvas.getInstance().getThumbColor();
		scrollBarColor = BaseCanvas.getInstance().getTrackColor();
		scrollable = false;

		thumbY = 0;
		thumbHeight = 0;
		scrollPosition = 0;
		dragState = 0;
		dragStartY = 0;
	}

	/**
	 * Constructs a new TextItem
	 * 
	 * @param text   the text to draw
	 * @param backgroundColor the background color
	 * @param textColor the color of the text
	 */
	public TextItem(String text, int backgroundColor, int textColor, boolean scroll, int scrollBarWidth, int minThumbHeight, int scrollBarColor, int thumbColor) {
		font = BaseCanvas.getInstance().plainFont;
		boldFont = BaseCanvas.getInstance().boldFont;
		italicFont = BaseCanvas.getInstance().italicFont;

		firstLine = 0;
		visibleLines = 1;
		contentHeight = 0;

		scrollBarVisible = false;
		atEnd = false;

		this.scrollBarWidth = BaseCanvas.getInstance().getScrollbarWidth();
		this.minThumbHeight = BaseCanvas.getInstance().getThumbMinHeight();
		this.thumbColor = BaseCanvas.getInstance().getThumbColor();
		this.scrollBarColor = BaseCanvas.getInstance().getTrackColor();
		scrollable = false;

		thumbY = 0;
		thumbHeight = 0;
		scrollPosition = 0;
		dragState = 0;
		dragStartY = 0;

		this.text = text;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		scrollable = scroll;

		if (scrollBarWidth != -1) this.scrollBarWidth = scrollBarWidth;
		if (minThumbHeight != -1) this.minThumbHeight = minThumbHeight;
		if (scrollBarColor != -1) this.scrollBarColor = scrollBarColor;
		if (thumbColor != -1) this.thumbColor = thumbColor;

		layout(width);
	}

	/**
	 * Constructs a new item from the Vector
	 * 
	 * @param item the Vector with ui parameters
	 */
	public TextItem(Vector item) {
		font = BaseCanvas.getInstance().plainFont;
		boldFont = BaseCanvas.getInstance().boldFont;
		italicFont = BaseCanvas.getInstance().italicFont;

		firstLine = 0;
		visibleLines = 1;
		contentHeight = 0;

		scrollBarVisible = false;
		atEnd = false;

		scrollBarWidth = BaseCanvas.getInstance().getScrollbarWidth();
		minThumbHeight = BaseCanvas.getInstance().getThumbMinHeight();
		thumbColor = BaseCanvas.getInstance().getThumbColor();
		scrollBarColor = BaseCanvas.getInstance().getTrackColor();
		scrollable = false;

		thumbY = 0;
		thumbHeight = 0;
		scrollPosition = 0;
		dragState = 0;
		dragStartY = 0;

		text = item.elementAt(1).toString();
		backgroundColor = Integer.parseInt(item.elementAt(2).toString());
		textColor = Integer.parseInt(item.elementAt(3).toString());
		if (item.size() > 4) scrollable = ((Boolean) item.elementAt(4)).booleanValue();
		layout(width);
	}

	/**
	 * Returns the type of this item
	 * 
	 * @return 3 for a text item
	 */
	public int getType() {
		return 3;
	}

	/**
	 * Creates a new instance of this item from the Vector
	 * 
	 * @param item the item attributes
	 * @return the created item
	 */
	public Item createItem(Vector item) {
		return new TextItem(item);
	}

	/**
	 * An offset added to the baseline of every line
	 * 
	 * @param padding the baseline offset
	 */
	public static void setPadding(int padding) {
		baselineOffset = padding;
	}

	/**
	 * Sets the background color and the scroll bar & thumb colors of this item
	 * 
	 * @param backgroundColor the color of the background
	 * @param scrollBarColor the color of the scroll bar
	 * @param thumbColor the color of the thumb
	 */
	public void setColors(int backgroundColor, int scrollBarColor, int thumbColor) {
		this.backgroundColor = backgroundColor;
		this.scrollBarColor = scrollBarColor;
		this.thumbColor = thumbColor;
	}

	/**
	 * Sets the size of this item
	 * 
	 * @param width  of this item
	 * @param height of this item
	 */
	public void setSize(int width, int height) {
		int w = this.width;
		super.setSize(width, height);
		if (this.width != w) layout(this.width);
		if (scrollable) {
			if (height < this.height) this.height = height;
			visibleLines = height / font.getHeight();
			scrollBarVisible = visibleLines < lines.length;
		}
	}

	/**
	 * Sets the text of this item
	 * 
	 * @param text the text to draw
	 */
	public void setText(String text) {
		this.text = text;
		firstLine = 0;
		layout(width);
	}

	// Wraps the text to the given width (screen width when 0) and updates the height
	private void layout(int w) {
		int maxWidth = 0;
		if (w == 0)
			maxWidth = BaseCanvas.screenWidth;
		else
			maxWidth = Math.min(w, BaseCanvas.screenWidth);
		lines = wrapStyledText(font, boldFont, italicFont, text, maxWidth - scrollBarWidth - 4);
		contentHeight = font.getHeight() * lines.length;
		height = contentHeight;
	}

	public boolean isVisibleRow() {
		return scrollable;
	}

	public int getRowHeight() {
		return scrollPosition;
	}

	/**
	 * Draws the item. Inheriting items may override on this one for custom drawing
	 * 
	 * @param g the Graphics item to draw with
	 */
	public void paint(Graphics g) {
		int oldClipX = g.getClipX(), oldClipY = g.getClipY(), oldClipWidth = g.getClipWidth(), oldClipHeight = g.getClipHeight();
		boolean clipSet = scrollBarVisible;
		if (clipSet) g.clipRect(x, y, width, height);
		
		boolean fontChanged = false;
		Font f = null; int xp = x, yp = y;
		if (backgroundColor != 0xFFFFFFFF) {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}
		atEnd = firstLine >= lines.length - visibleLines;
		g.setColor(textColor);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			boolean styled = false; 
			if (line.length() > 0 ) {
				switch (line.charAt(0)) {
					case '\u0008': {
						if (f != boldFont)
							f =  boldFont;
						else
							f = font;
						fontChanged = true;
						styled = true;
						break;
					}
					case '\u000C': {
						if (f != italicFont)
							f =  italicFont;
						else
							f = font;
						fontChanged = true;
						styled = true;
						break;
					}
					default: {
						// a line without a marker goes on in the font it was wrapped in
						if (f == null) {
							f = font;
							fontChanged = true;
						}
					}
				}
				if (fontChanged) {
					g.setFont(f); fontChanged = false;
				}
			}

			if (i >= firstLine) {
				if (styled)
					g.drawString( line.length() > 1 ? line.substring(1) : "", xp + 2, baselineY(font, yp), Graphics.LEFT | Graphics.TOP);
				else
					g.drawString(line, xp + 2, baselineY(font, yp), Graphics.LEFT | Graphics.TOP);
				yp += font.getHeight();
			}
		}

		if (scrollBarVisible) {
			g.setColor(scrollBarColor);
			g.fillRect(x + width - scrollBarWidth, y, scrollBarWidth, height);
			thumbHeight = height * height / contentHeight;
			thumbHeight = Math.max(minThumbHeight, thumbHeight);
			int offset = atEnd ? height - thumbHeight : Math.max(0, Math.min(height * (firstLine * font.getHeight()) / contentHeight, height - thumbHeight));
			thumbY = y + offset;
			g.setColor(thumbColor);
			g.fillRect(x + width - scrollBarWidth, y + offset, scrollBarWidth, thumbHeight);
		}
		
		if (clipSet)
			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/**
	 * Returns the height of this item
	 * 
	 * @return the height of this item
	 */
	public int getHeight() {
		return contentHeight;
	}

	/**
	 * Checks if this item is bound
	 * 
	 * @return true if scrollable, else the default
	 */
	public boolean isBound() {
		return canScroll(true) ? true : super.isBound();
	}
	
	/**
	 * Checks if this item can be scrolled
	 * 
	 * @param deep not used
	 * @return true if the item is scrollable
	 */
	public boolean canScroll(boolean deep) {
		return scrollable;
	}

	/**
	 * Scrolls the item up
	 * 
	 * @param force not used
	 * @return true if scrolled up
	 */
	public boolean scrollUp(boolean force) {
		if (!canScroll(true)) return false;
		if (firstLine > 0) {
			firstLine--;
			return true;
		} else
			return false;
	}

	/**
	 * Scrolls the item down
	 * 
	 * @param force not used
	 * @return true if scrolled down
	 */
	public boolean scrollDown(boolean force) {
		if (!canScroll(true)) return false;
		if (firstLine < lines.length - visibleLines) {
			firstLine++;
			return true;
		} else
			return false;
	}

	/**
	 * Handles touches on the scroll bar
	 * 
	 * @param x        the x coordinate of the pointer
	 * @param y        the y coordinate of the pointer
	 * @param action   the action performed, 1 while dragging
	 * @param listener the ResultListener 
	 * 
	 * @return true if the touch was handled
	 */
	public boolean handleTouch(int x, int y, int action, ResultListener listener) {
		boolean touched = false;
		boolean refresh = false;
		if (action != 1) {
			dragState = 0;
			dragStartY = 0;
		}
		if (scrollBarVisible && focused) {
			if (dragState == 0) {
				if (x >= this.x + width - scrollBarWidth && x <= this.x + width) {
					if (y >= thumbY && y <= thumbY + thumbHeight) {
						dragState = 1;
						dragStartY = y;
					}
					if (y < thumbY + thumbHeight / 2)
						refresh = scrollUp(false);
					else
						refresh = scrollDown(false);

					touched = true;
				}
			} else {
				if (action == 1) {
					// Scroll only on every fourth drag event
					if (dragState % 4 == 0) {
						if (y < dragStartY)
							refresh = scrollUp(true);
						else
							refresh = scrollDown(true);
					}
				}
				touched = true;
				dragState++;
			}
		}
		if (touched) setSelected(refresh);
		return touched;
	}

	/**
	 * Gets the y baseline of the caption
	 * 
	 * @param f   the font to use
	 * @param top the top of the bounding rectangle
	 * @return the y baseline of the caption
	 */
	public static int baselineY(Font f, int top) {
		return top + baselineOffset + (f.getHeight() - f.getBaselinePosition() - 1) / 2;
	}

	/**
	 * Truncates a string so that it fits within a box of the given width
	 * 
	 * @param f   the font to use
	 * @param s   the text to be drawn
	 * @param len the width of the bounding rectangle
	 * @return the truncated string
	 */
	public static String truncate(Font f, String s, int len) {
		if (len <= 0) return "";
		if (f.stringWidth(s) <= len) return s;
		StringBuffer text = new StringBuffer(s);

		while (text.length() > 0 && f.stringWidth(text.toString()) > len)
			text.deleteCharAt(text.length() - 1);
		if (text.length() > 0)
			text.setCharAt(text.length() - 1, '.');
		return text.toString();
	}

	/**
	 * Breaks a string into lines
	 * 
	 * @param f     the font to use
	 * @param text  the text to be drawn
	 * @param width the width of the bounding rectangle
	 * @return  the list of lines
	 */
	public static String[] wrapText(Font f, String text, int width) {
		int lb = 0, re = -1, tl = text.length();
		Vector list = new Vector();

		for (int i = 0; i < tl; i++) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\n' || i == tl - 1) {
				int pos = i == tl - 1 ? i + 1 : i;
				if (re >= lb && f.stringWidth(text.substring(lb, pos).trim()) > width) {
					list.addElement(text.substring(lb, re).trim());
					lb = re + 1;
				}
				if (c == '\n' || i == tl - 1) {
					list.addElement(text.substring(lb, pos).trim());
					lb = i + 1;
				} else if (c == ' ') re = i;
			}
		}
		String[] s = new String[list.size()];
		list.copyInto(s);
		list = null;
		return s;
	}

	/**
	 * Breaks a string into lines with \\b and \\f delimited styling
	 * 
	 * @param plain the plain font to use
	 * @param bold the bold font to use
	 * @param italic the italic font to use
	 * @param text  the text to be drawn
	 * @param width the width of the bounding rectangle
	 * @return  the list of lines
	 */
	public static String[] wrapStyledText(Font plain, Font bold, Font italic, String text, int width) {
		int lb = 0, re = -1, tl = text.length();
		Vector list = new Vector();
		Font f = plain, nf = plain;

		for (int i = 0; i < tl; i++) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\n' || i == tl - 1 || c == '\b' || c == '\f') {
				int pos = i == tl - 1 ? i + 1 : i;
				if (re >= lb && f.stringWidth(text.substring(lb, pos).trim()) > width) {
					list.addElement(text.substring(lb, re));
					lb = re + 1;
				}
				if (c == '\n' || i == tl - 1) {
					list.addElement(text.substring(lb, pos));
					lb = i + 1;
				} else if (c == '\b' || c == '\f') {
					if (pos > lb) list.addElement(text.substring(lb, pos));				
					if (f != plain)
						nf = plain;
					else if (c == '\b')
						nf = bold;
					else
						nf = italic;
					lb = i;
				} else if (c == ' ') re = i;
				f = nf;
			}
		}

		// Remove any empty styling characters
		int i = 0;
		while (i < list.size()) {
			boolean increment = true;
			String line = list.elementAt(i).toString();
			if (line.length() == 1 && (line.charAt(0) == '\b' || line.charAt(0) == '\f') && list.size() > i + 1) {
				String nextLine = list.elementAt(i + 1).toString();
				if (nextLine.length() >= 1 && (nextLine.charAt(0) == '\b' || nextLine.charAt(0) == '\f')) {
					list.removeElementAt(i);
					increment = false;
				}
			}
			if (increment) i++;
		}

		String[] s = new String[list.size()];
		list.copyInto(s);
		list = null;
		return s;
	}

	/**
	 * Splits the string into trimmed fields at the separator char
	 * 
	 * @param f   the font to use
	 * @param text the text to be split
	 * @param sep the separator character
	 * @return  the list of fields
	 */
	public static String[] splitText(Font f, String text, char sep) {
		int lb = 0, tl = text.length();
		Vector fields = new Vector();
		for (int i = 0; i <= tl; i++) {
			if (i == tl || text.charAt(i) == sep) {
				fields.addElement(text.substring(lb, i).trim());
				lb = i + 1;
			}
		}
		String[] s = new String[fields.size()];
		fields.copyInto(s);
		fields = null;
		return s;
	}
}
