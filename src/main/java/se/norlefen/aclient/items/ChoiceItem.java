/*
 * Shows one entry from a list of text choices and lets the user step through it, returning the
 * matching entry from a parallel values array. The Vector constructor reads colors, label,
 * alignment, optional images, the start index and both arrays by position, then computes the
 * item's height. paint draws the background, label, current choice, arrows and border from that
 * state. handleKey changes choiceIndex and may deliver the link Task to the listener, and
 * handleTouch maps taps onto the same key handling. The flags inherited from Item change the index
 * lookup, background layout, wrapping and when the link is sent.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ResultListener;
import se.norlefen.aclient.Task;
import se.norlefen.aclient.TiledImage;

public class ChoiceItem extends Item implements ValueHolder, ItemFactory {
    /**
     * A color of -1 means unset: the fill or border that uses it is skipped, or the default color
     * is used instead.
     */
    private int bgColor = -1, textColor = 0x000000, valueColor = 0x000000;
    private String label = null;
    private int alignment = 0;
    private Image backgroundImage = null, prevImage = null, nextImage = null;
    private TiledImage backgroundDrawable = null, prevDrawable = null, nextDrawable = null;
    private String choices[] = null;
    private Object values[] = null;
    private int choiceIndex = -1;
    private int selectedBorderColor = -1;
    private int selectedBgColor = -1;
    private int arrowColor = 0x000000;
    private int bottomLineColor = -1;
    private int selectedTextColor = -1;
    private Font font;

    public ChoiceItem() {
	this.font = BaseCanvas.getInstance().plainFont;
    }

    public ChoiceItem(Vector data) {
	this.font = BaseCanvas.getInstance().plainFont;

	// Elements 1 to 12 must be present; element 0 is not read here, and elements 13 to 17 are
	// optional and read only if the Vector is long enough.
	bgColor = Integer.parseInt(data.elementAt(1).toString());
	textColor = Integer.parseInt(data.elementAt(2).toString());
	if(data.elementAt(3) instanceof String)
	    label = data.elementAt(3).toString();
	alignment = Integer.parseInt(data.elementAt(4).toString());

	// Each image slot may hold an Image, a TiledImage or something else, and in the last case
	// neither field is set and text arrows or a plain fill are used.
	if(data.elementAt(5) instanceof Image)
	    backgroundImage = (Image)data.elementAt(5);
	else if(data.elementAt(5) instanceof TiledImage)
	    backgroundDrawable = (TiledImage)data.elementAt(5);

	if(data.elementAt(6) instanceof Image)
	    prevImage = (Image)data.elementAt(6);
	else if(data.elementAt(6) instanceof TiledImage)
	    prevDrawable = (TiledImage)data.elementAt(6);

	if(data.elementAt(7) instanceof Image)
	    nextImage = (Image)data.elementAt(7);
	else if(data.elementAt(7) instanceof TiledImage)
	    nextDrawable = (TiledImage)data.elementAt(7);

	valueColor = Integer.parseInt(data.elementAt(8).toString());
	arrowColor = Integer.parseInt(data.elementAt(9).toString());
	choiceIndex = Integer.parseInt(data.elementAt(10).toString());

	choices = (String[])data.elementAt(11);
	values = (Object[])data.elementAt(12);

	if(data.size() > 13)
	    bottomLineColor = Integer.parseInt(data.elementAt(13).toString());
	if(data.size() > 14)
	    selectedBorderColor = Integer.parseInt(data.elementAt(14).toString());
	if(data.size() > 15)
	    selectedBgColor = Integer.parseInt(data.elementAt(15).toString());
	if(data.size() > 16)
	    selectedTextColor = Integer.parseInt(data.elementAt(16).toString());
	if(data.size() > 17)
	    flags = Integer.parseInt(data.elementAt(17).toString());

	// flag 2: the given index is a value, look up its position
	if((flags & 2) != 0) {
	    String selectedValue = new Integer(choiceIndex).toString();
	    // If no value matches, the first choice stays selected; for example a start value of 7
	    // with values {3, 5} gives index 0.
	    choiceIndex = 0;
	    for(int i = 0;i < values.length;i++) {
		if(selectedValue.equals(values[i].toString())) {
		    choiceIndex = i;
		    break;
		}
	    }
	}

	// Height is the tallest of one text row plus 2 and every image given, plus a second text row
	// for the label; for example a 14 px font with a 20 px background and a label gives 20 + 14 =
	// 34.
	height = this.font.getHeight() + 2;
	if(backgroundImage != null)
	    height = Math.max(height, backgroundImage.getHeight());
	if(backgroundDrawable != null)
	    height = Math.max(height, backgroundDrawable.getHeight());
	if(prevImage != null)
	    height = Math.max(height, prevImage.getHeight());
	if(prevDrawable != null)
	    height = Math.max(height, prevDrawable.getHeight());
	if(nextImage != null)
	    height = Math.max(height, nextImage.getHeight());
	if(nextDrawable != null)
	    height = Math.max(height, nextDrawable.getHeight());
	if(label != null)
	    height += this.font.getHeight();
    }

    public int getType() {
	return 11;
    }

    public Item createItem(Vector data) {
	return new ChoiceItem(data);
    }

    public Object getValue() {
	return values[choiceIndex];
    }

    public void paint(Graphics g) {
	int anchor = Graphics.TOP;
	int fg = focused && selectedTextColor != -1 ? selectedTextColor : textColor;

	g.setFont(font);
	if(backgroundImage != null) {
	    int imageWidth = backgroundImage.getWidth();

	    // With flag 8 clear, a labelled item fills the whole area and centres the image in the row
	    // below the label, while an unlabelled item centres it in the full height and paints no
	    // fill.
	    if((flags & 8) == 0) {
		int imageY;
		if(label != null) {
		    g.setColor(focused && selectedBgColor != -1 ? selectedBgColor : bgColor);
		    g.fillRect(x, y, width, height);
		    imageY = y + (font.getHeight() + 2 - backgroundImage.getHeight()) / 2 + font.getHeight();
		} else
		    imageY = y + (height - backgroundImage.getHeight()) / 2;

		// tile the image across the item, clipping the last tile
		for(int tileX = x;tileX < x + width;tileX += imageWidth) {
		    // For example, width 100 with a 30 px image draws full tiles at offsets 0, 30 and 60
		    // and a 10 px clipped tile at 90.
		    if(tileX + imageWidth <= x + width)
			g.drawImage(backgroundImage, tileX, imageY, Graphics.TOP | Graphics.LEFT);
		    else
			TiledImage.drawImageClipped(g, backgroundImage, 0, 0, x + width - tileX, 
					      backgroundImage.getHeight(), tileX, imageY);
		}
	    } else {
		// With flag 8 set the fill is always painted, and the image is tiled only when there is a
		// label, centred in the top row.
		g.setColor(focused && selectedBgColor != -1 ? selectedBgColor : bgColor);
		g.fillRect(x, y, width, height);

		if(label != null) {
		    int rowHeight = Math.max(backgroundImage.getHeight(), font.getHeight() + 1);
		    int imageY = y + (rowHeight - backgroundImage.getHeight()) / 2;

		    for(int tileX = x;tileX < x + width;tileX += imageWidth) {
			if(tileX + imageWidth <= x + width)
			    g.drawImage(backgroundImage, tileX, imageY, Graphics.TOP | Graphics.LEFT);
			else
			    TiledImage.drawImageClipped(g, backgroundImage, 0, 0, x + width - tileX, 
						  backgroundImage.getHeight(), tileX, imageY);
		    }
		}
	    }
	} else {
	    int bg = focused && selectedBgColor != -1 ? selectedBgColor : bgColor;
	    if(bg != -1) {
		g.setColor(bg);
		g.fillRect(x, y, width, height);
	    }
	}

	// Alignment 1 centres and 2 right-aligns the text at the item's edge; any other value
	// left-aligns it 2 px in.
	int textX = x + 2;
	int textAnchor;
	switch(alignment) {
	case 1:
	    textAnchor = anchor | Graphics.HCENTER;
	    textX = x + width / 2;
	    break;
	case 2:
	    textAnchor = anchor | Graphics.RIGHT;
	    textX = x + width;
	    break;
	default:
	    textAnchor = anchor | Graphics.LEFT;
	    break;
	}

	int valueY;
	if(label != null) {
	    g.setColor(fg);
	    int labelY = TextItem.baselineY(font, y);
	    // Under flag 8 the label moves down so that it stays centred on a background image taller
	    // than the font.
	    if(backgroundImage != null && (flags & 8) != 0)
		labelY += Math.max(0, (backgroundImage.getHeight() - font.getHeight()) / 2);
	    g.drawString(label, textX, labelY, textAnchor);

	    g.setColor(focused && selectedTextColor != -1 ? selectedTextColor : valueColor);
	    // The value is drawn one font height below the label, and the arrows below are placed
	    // relative to this same line.
	    valueY = labelY + font.getHeight();
	    g.drawString(choices[choiceIndex], textX, valueY, textAnchor);
	} else {
	    g.setColor(focused && selectedTextColor != -1 ? selectedTextColor : valueColor);
	    // Without a label the value row is centred vertically in the item's full height.
	    valueY = TextItem.baselineY(font, y + (height - font.getHeight()) / 2);
	    g.drawString(choices[choiceIndex], textX, valueY, textAnchor);
	}

	// flag 0x10: choices wrap around, so both arrows are always shown
	if((flags & 0x10) != 0 || choiceIndex > 0) {
	    if(prevImage != null) {
		int arrowX = x + 2;
		int arrowY = valueY + (font.getHeight() - prevImage.getHeight()) / 2;
		g.drawImage(prevImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
	    } else if(prevDrawable != null) {
		int arrowX = x + 2;
		int arrowY = valueY + (font.getHeight() - prevDrawable.getHeight()) / 2;
		prevDrawable.drawAt(g, arrowX, arrowY);
	    } else {
		int arrowX = x + 2;
		g.setColor(arrowColor);
		g.drawString("<<", arrowX, valueY, Graphics.TOP | Graphics.LEFT);
	    }
	}

	if((flags & 0x10) != 0 || choiceIndex < choices.length - 1) {
	    if(nextImage != null) {
		int arrowX = x + width - 2;
		int arrowY = valueY + (font.getHeight() - nextImage.getHeight()) / 2;
		g.drawImage(nextImage, arrowX, arrowY, Graphics.TOP | Graphics.RIGHT);
	    } else if(nextDrawable != null) {
		// The TiledImage is placed by subtracting its width, while the Image above is anchored
		// RIGHT, so both end 2 px from the right edge.
		int arrowX = x + width - 2 - nextDrawable.getWidth();
		int arrowY = valueY + (font.getHeight() - nextDrawable.getHeight()) / 2;
		nextDrawable.drawAt(g, arrowX, arrowY);
	    } else {
		int arrowX = x + width - 2;
		g.setColor(arrowColor);
		g.drawString(">>", arrowX, valueY, Graphics.TOP | Graphics.RIGHT);
	    }
	}

	if(bottomLineColor != -1) {
	    if(focused && selectedBorderColor != -1) {
		g.setColor(selectedBorderColor);
		// With a bottom line, the focus border is one pixel shorter so the line at the last row
		// stays visible.
		g.drawRect(x, y, width - 1, height - 2);
		g.drawRect(x + 1, y + 1, width - 3, height - 4);
	    }

	    g.setColor(bottomLineColor);
	    g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	} else if(focused && selectedBorderColor != -1) {
	    g.setColor(selectedBorderColor);
	    g.drawRect(x, y, width - 1, height - 1);
	    g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}
    }

    /**
     * With flag 4 the item needs at least two choices to count as bound, because changing the
     * choice is what sends the link; otherwise one choice is enough.
     */
    public boolean isBound() {
	if(choices == null)
	    return false;
	if(choices.length > ((flags & 4) == 0 ? 0 : 1))
	    return true;
	return false;
    }

    public boolean handleKey(int keyCode, int gameAction, ResultListener listener) {
	// lastSelected becomes true only when the choice changed and no link was delivered; it is
	// written through setSelected after every key, so any other key clears the selected state.
	boolean handled = false, lastSelected = false;
	Task task = getLink();

	switch(gameAction) {
	case Canvas.LEFT:
	    // Without wrapping, LEFT at index 0 is not handled and leaves the index unchanged.
	    if((flags & 0x10) != 0 || choiceIndex > 0) {
		choiceIndex--;
		if(choiceIndex < 0)
		    choiceIndex = choices.length - 1;

		// flag 4: changing the choice launches the link
		if(task != null && (flags & 4) != 0)
		    listener.deliver(0, task);
		else
		    lastSelected = true;

		handled = true;
	    }
	    break;
	case Canvas.RIGHT:
	    if((flags & 0x10) != 0 || choiceIndex < choices.length - 1) {
		choiceIndex++;
		if(choiceIndex >= choices.length)
		    choiceIndex = 0;

		if(task != null && (flags & 4) != 0)
		    listener.deliver(0, task);
		else
		    lastSelected = true;

		handled = true;
	    }
	    break;
	case Canvas.FIRE:
	    // FIRE sends the link without changing the choice unless flag 4 is set; in every other
	    // case it advances one choice and wraps to the first, even when flag 0x10 is clear.
	    if(task != null && (flags & 4) == 0) {
	    	listener.deliver(0, task);
	    	handled = true;
	    } else {
		choiceIndex++;
		if(choiceIndex >= choices.length)
		    choiceIndex = 0;

		if(task != null && (flags & 4) != 0)
		    listener.deliver(0, task);
		else
		    lastSelected = true;

		handled = true;
	    }
	    break;
	}

	setSelected(lastSelected);
	return handled;
    }

    public boolean handleTouch(int tx, int ty, int state, ResultListener listener) {
	boolean handled = false;
	// Only state 0 is acted on, and only the x coordinate is tested against the item.
	if(state != 0)
	    return false;

	if(tx >= x && tx <= x + width) {
	    // The width is split into thirds: for width 90, a tap up to 30 px from the left edge acts
	    // as LEFT, one from 60 px on acts as RIGHT, and one in between acts as FIRE.
	    if(tx <= x + width / 3)
	        handled = handleKey(
		    BaseCanvas.getInstance().getKeyCode(Canvas.LEFT), 
		    Canvas.LEFT, listener);
	    else if(tx >= x + 2 * width / 3)
	        handled = handleKey(
		    BaseCanvas.getInstance().getKeyCode(Canvas.RIGHT), 
		    Canvas.RIGHT, listener);
	    else
	        handled = handleKey(
		    BaseCanvas.getInstance().getKeyCode(Canvas.FIRE), 
		    Canvas.FIRE, listener);
	}

	return handled;
    }
}
