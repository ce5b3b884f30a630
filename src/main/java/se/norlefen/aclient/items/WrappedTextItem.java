/*
 * Shows a label next to a block of text that is wrapped once, at construction, to the space right
 * of the label column, and lets that text scroll line by line. The constructor parses the
 * parameters, fixes the width if unset, and computes wrappedLines and height. ScrollUp, scrollDown
 * and resetScroll move scrollIndex, which paint and getHeightFor use to hide the top rows.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BaseCanvas;

public class WrappedTextItem extends Item implements Scrollable, ItemFactory {
 
  private String title = null;
  private String text = null;
  private String[] wrappedLines = null;

  private int backColor = 0xFFFFFFFF;
  private int textColor = 0x00000000;
  private int borderColor;
  private int selectedBackColor;
  private int selectedTextColor;
  private int dividerColor;

  private Font font;

  private int scrollIndex;
  
  public WrappedTextItem() {
    font = BaseCanvas.getInstance().plainFont;
    dividerColor = -1;
    selectedTextColor = selectedBackColor = -1;
    borderColor = -1;
    scrollIndex = 0;
  }

  public WrappedTextItem(Vector params) {
    font = BaseCanvas.getInstance().plainFont;
    dividerColor = -1;
    selectedTextColor = selectedBackColor = -1;
    borderColor = -1;
    scrollIndex = 0;
    // Elements 1 to 4 are required, with colors parsed as integers; elements 5 to 8 are optional
    // colors where -1 means unset.
    backColor = Integer.parseInt(params.elementAt(1).toString());
    textColor = Integer.parseInt(params.elementAt(2).toString());
    title = params.elementAt(3).toString();
    text = params.elementAt(4).toString();
    if (params.size() > 5) dividerColor = Integer.parseInt(params.elementAt(5).toString());
    if (params.size() > 6) borderColor = Integer.parseInt(params.elementAt(6).toString()); 
    if (params.size() > 7) selectedBackColor = Integer.parseInt(params.elementAt(7).toString());
    if (params.size() > 8) selectedTextColor = Integer.parseInt(params.elementAt(8).toString());
    // Falls back to the screen width minus the scrollbar when no width has been set yet.
    if (width == 0) {
      width = BaseCanvas.screenWidth - BaseCanvas.getInstance().getScrollbarWidth();
    }
    // The label column is as wide as the title or "000", whichever is wider; for example, width
    // 230 and a 40-pixel title leave 188 pixels for the wrapped lines.
    int textWidth = width - 2 - Math.max(font.stringWidth(title), font.stringWidth("000"));
    wrappedLines = TextItem.wrapText(font, text, textWidth);
    height = wrappedLines.length * font.getHeight() + 2;
  }

  public int getType() {
    return 20;
  }

  public Item createItem(Vector params) {
    return new WrappedTextItem(params);
  }

  public boolean isScrollable() {
    return true;
  }

  /**
   * A scrolled item reports only its remaining rows, without the 2-pixel padding; when unscrolled,
   * or when max is set, it returns the full height.
   */
  public int getHeightFor(boolean max) {
    if (max) return height;
    if (scrollIndex == 0) return height;
    return (wrappedLines.length - scrollIndex) * font.getHeight();
  }

  public int getRowCount() {
    return wrappedLines.length;
  }

  public void resetScroll() {
    scrollIndex = 0;
  }

  public boolean scrollDown() {
    // Stops at the last line, so at least one row stays visible; an empty text never scrolls.
    if (scrollIndex < wrappedLines.length - 1) {
      scrollIndex ++;
      return true;
    }
    return false;
  }

  public boolean scrollUp() {
    if (scrollIndex > 0) {
      scrollIndex --;
      return true;
    }
    return false;
  }

  public void paint(Graphics graphics) {
    int ft = selectedTextColor != -1 && focused? selectedTextColor : textColor;
    int fb = selectedBackColor != -1 && focused? selectedBackColor : backColor;
    int xoffs = Math.max(font.stringWidth(title), font.stringWidth("000"));
    if (fb != -1) {
      graphics.setColor(fb);
      graphics.fillRect(x, y, width, getHeightFor(false));
    }
    int lx = x + 2 + xoffs;
    int ly = TextItem.baselineY(font, y);
    graphics.setColor(ft);

    // The title belongs to the first row, so it disappears once that row is scrolled away.
    if (scrollIndex == 0) {
      graphics.drawString(title, x + 2 + xoffs, ly, Graphics.TOP | Graphics.RIGHT);
    }
    lx += 2;
    for (int i = scrollIndex; i < wrappedLines.length; i++) {
      graphics.drawString(wrappedLines[i], lx, ly, Graphics.TOP | Graphics.LEFT);
      ly += font.getHeight();
    }
    if (dividerColor != -1) {
      if (focused && borderColor != -1) {
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width-1, height-2);
        graphics.drawRect(x+1, y+1, width-3, height-4);
      }
      graphics.setColor(dividerColor);
      graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    } else if (focused && borderColor != -1) {
      graphics.setColor(borderColor);
      graphics.drawRect(x, y, width-1, height-1);
      graphics.drawRect(x+1, y+1, width-3, height-3);
    }
  }


}
