/*
 * Shows one entry of a value array at a time in a single row, moving to the next entry every
 * ticksPerValue calls to advance(). It draws over a tiled background image, a solid fill or
 * nothing, with an optional icon at the left. Arrays passed to setValues wait as pending and are
 * taken over only when the current array wraps back to its first entry, or on the next advance if
 * nothing is shown yet, so a running cycle is never cut short. Entries that are Items are drawn
 * through their describe text, sized to the width left beside the icon.
 */
package se.norlefen.aclient.items;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

public class CyclingTextItem extends Item implements Animated
{
  private Image backgroundImage = null;
  private TiledImage backgroundDrawable = null;
  private Image icon = null;
  private TiledImage iconDrawable = null;
  private Object[] values = null;
  private Object[] pendingValues = null;
  /**
   * 0xFFFFFFFF is treated as unset here and for borderColor: paint skips the fill or focus border
   * for that value.
   */
  private int backgroundColor = 0xFFFFFFFF;
  private int textColor = 0x00000000;
  // 1 = centred, 2 = right-aligned, anything else = left-aligned
  private int alignment = 1;
  private Font font;
  private int borderColor = 0xFFFFFFFF;
  private int valueIndex = 0;
  /**
   * Counts down once per advance call and is reset to ticksPerValue when it reaches zero, so each
   * entry stays up for 50 calls.
   */
  private int ticksLeft = 50;
  private int ticksPerValue = 50;

  public CyclingTextItem(Image backgroundImage, Image icon, int textColor, int borderColor)
  {
    BaseCanvas.init();
    font = BaseCanvas.plainFont;
    this.backgroundImage = backgroundImage;
    this.icon = icon;
    this.textColor = textColor;
    this.borderColor = borderColor;
    this.width = BaseCanvas.screenWidth;
    // Font height plus 2 pixels of padding, raised to the taller of the background image and the
    // icon so both fit.
    this.height = font.getHeight() + 2;
    if (backgroundImage != null) height = Math.max(height, backgroundImage.getHeight());
    if (icon != null) height = Math.max(height, icon.getHeight());
  }
  
  public void setValues(Object[] values)
  {
    pendingValues = values;
  }
  
  public Object[] getValues()
  {
    // Pending values are returned first, so a caller sees what it last set even before advance
    // swaps it in.
    return (pendingValues != null) ? pendingValues : values;
  }
  
  public int getAvailableWidth()
  {
    // 2 pixels of margin on each side, less the icon width.
    int awidth = width - 4;
    if (icon != null) awidth -= icon.getWidth();
    else if (iconDrawable != null) awidth -= iconDrawable.getWidth();
    return awidth;
  }
  
  public void paint(Graphics g)
  {
    g.setFont(font);
    if (backgroundImage != null)
    {
      // Tiles repeat from x until they pass x + width and are centred vertically; the last tile
      // can reach past the right edge.
      for (int bx = x, by = y + (height - backgroundImage.getHeight()) / 2; bx < x + width; bx += backgroundImage.getWidth())
        g.drawImage(backgroundImage, bx, by, Graphics.LEFT | Graphics.TOP);
    }
    else if (backgroundDrawable != null)
    {
      for (int bx = x, by = y + (height - backgroundDrawable.getHeight()) / 2; bx < x + width; bx += backgroundDrawable.getWidth())
        backgroundDrawable.drawAt(g, bx, by);
    }
    else if (backgroundColor != 0xFFFFFFFF)
    {
      g.setColor(backgroundColor);
      g.fillRect(x, y, width, height);
    }
    // Text starts 2 pixels in, then moves right past any icon.
    int tx = x + 2;
    if (icon != null)
    {
      g.drawImage(icon, tx, y + (height - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      tx += icon.getWidth();
    } else if (iconDrawable != null)
    {
      iconDrawable.drawAt(g, tx, y + (height - iconDrawable.getHeight()) / 2);
      tx += iconDrawable.getWidth();
    }
    if (values != null)
    {
      String text = null;      
      // With an empty array or an index out of range, no text is drawn.
      if ((valueIndex >= 0) && (valueIndex < values.length))
      {
        if (values[valueIndex] instanceof Item) text = ((Item)values[valueIndex]).describe(getAvailableWidth());
        else text = values[valueIndex].toString();
      }
      if (text != null)
      {
        g.setColor(textColor);
        int align;
        switch (alignment)
        {
          case 1:
            align = Graphics.TOP | Graphics.LEFT;
            // Centres the text between tx and the right edge less 2. For example x=0, width=100,
            // no icon: tx=2, span 96, and text 40 wide gives 2+48-20=30, so it covers 30 to 70.
            tx += (x + width - tx - 2) / 2 - font.stringWidth(text) / 2;
            break;
          case 2:
            align = Graphics.TOP | Graphics.RIGHT;
            // Right alignment anchors at the right edge less 2 pixels and ignores the icon.
            tx = this.x + this.width - 2;
            break;
          default:
            align = Graphics.TOP | Graphics.LEFT;
            tx += 2;
            break;
        }
        g.drawString(text, tx, TextItem.baselineY(font, y + (getHeight() - font.getHeight()) / 2), align);      
      }
    }
    if ((focused) && (borderColor != 0xFFFFFFFF))
    {
      g.setColor(borderColor);
      // The two nested rectangles give a 2-pixel focus border inside the item's bounds.
      g.drawRect(x, y, width - 1, height - 1);
      g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }
  }
  
  public boolean isAnimated()
  {
    // Always true, so advance is polled on every animation tick.
    return true;
  }
  
  // Advances to the next value after ticksPerValue calls; pending values are
  // taken over once the current ones have cycled through.
  public boolean advance()
  {
    boolean redraw = false;
    boolean setPending = false;
    if (values != null)
    {
      ticksLeft--;
      if (ticksLeft <= 0)
      {
        // With 3 entries and 50 ticks each, index 1 shows after 50 calls, index 2 after 100, and
        // after 150 it wraps to 0, where any pending array is taken.
        if (++valueIndex >= values.length)
        {
          valueIndex = 0;
          if (pendingValues != null) setPending = true;
        }
        ticksLeft = ticksPerValue;
        redraw = true;
      }
    }
    else
    {
      // When nothing is shown yet, pending values are taken on the very first call and a redraw is
      // requested.
      if (pendingValues != null)
      {
        setPending = true;
        redraw = true;
      }
    }
    if (setPending)
    {
      // Restarting at 0 makes the new array begin with its first entry.
      valueIndex = 0;
      values = pendingValues;
      pendingValues = null;
    }
    
    return redraw;
  }
}
