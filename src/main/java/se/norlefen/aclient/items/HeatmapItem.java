/*
 * Draws a fixed 9x9-cell line diagram over a tiled fill and marks values on it as coloured
 * squares. It is built either empty or from a positional parameter Vector, and createItem lets it
 * act as a factory for that Vector form. When columns and rows both equal gridSize, each value
 * index has a fixed marker spot; otherwise each value is a cell number in a columns-by-rows grid
 * scaled below the diagram's top line. Scrolling moves cursor through gridSize rows: getHeightFor
 * shrinks the visible height by one row per step, and paint shifts and clips its drawing to match.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

public class HeatmapItem extends Item implements Scrollable, ItemFactory
{
  private int backgroundColor = 0xFFFFFFFF;
  private Image fillImage = null;
  /**
   * Used only when no fill image is set.
   */
  private int fillColor = 0x00FF00;
  private int gridColor = 0xFFFFFFFF;
  private int[] values = null;
  private int[] valueColors = null;
  private int gridSize = 9;
  /**
   * For borderColor, selectedBackgroundColor and underlineColor, 0xFFFFFFFF means the feature is
   * off.
   */
  private int borderColor = 0xFFFFFFFF;
  private Font font;
  private int selectedBackgroundColor = 0xFFFFFFFF;
  private int highlightColor = 0xFFFFFFFF;
  /**
   * Number of grid rows scrolled off the top, from 0 to gridSize - 1.
   */
  private int cursor = 0;
  private int underlineColor = 0xFFFFFFFF;
  
  // Size of the grid the values refer to; equal to gridSize means every
  // value index has a fixed spot.
  private int columns = gridSize;
  private int rows = gridSize;
  
  public HeatmapItem()
  {
    BaseCanvas.init();
    font = BaseCanvas.plainFont;
  }
  
  public HeatmapItem(Vector params)
  {
    BaseCanvas.init();
    font = BaseCanvas.plainFont;
    // The Vector must hold at least six entries; index 0 is not read. Entries 2, 4 and 5 are used
    // only if they have the right type, otherwise the defaults stay. Entries 6 to 11 are read only
    // when the Vector is long enough.
    this.backgroundColor = Integer.parseInt(params.elementAt(1).toString());
    if (params.elementAt(2) instanceof Image)
      fillImage = (Image)params.elementAt(2);
    this.gridColor = Integer.parseInt(params.elementAt(3).toString());
    if (params.elementAt(4) instanceof int[]) this.values = (int[])params.elementAt(4);
    if (params.elementAt(5) instanceof int[]) this.valueColors = (int[])params.elementAt(5);
    if (params.size() > 6) columns = Integer.parseInt(params.elementAt(6).toString());
    if (params.size() > 7) rows = Integer.parseInt(params.elementAt(7).toString());
    if (params.size() > 8) this.underlineColor = Integer.parseInt(params.elementAt(8).toString());
    if (params.size() > 9) this.borderColor = Integer.parseInt(params.elementAt(9).toString());
    // Support selection
    if (params.size() > 10) this.selectedBackgroundColor = Integer.parseInt(params.elementAt(10).toString());
    if (params.size() > 11) this.highlightColor = Integer.parseInt(params.elementAt(11).toString());
  }
  
  public int getType()
  {
    return 18;
  }
  
  public Item createItem(Vector params)
  {
    return new HeatmapItem(params);
  }
  
  /** Tiles the fill image over the area, or fills it with the fill colour. */
  private void fillTiled(Graphics g, int fx, int fy, int fw, int fh)
  {
    // Tiles are laid row by row. A tile that would cross the right or bottom edge is drawn clipped
    // to the space left, so with fw=20 and iw=8 the tiles at 0 and 8 are whole and the one at 16
    // is cut to 4 pixels.
    if (fillImage != null)
    {
      int iw = fillImage.getWidth();
      int ih = fillImage.getHeight();
      for (int py = fy; py < fy + fh; py += ih)
        for (int px = fx; px < fx + fw; px += iw)
          if (px + iw <= fx + fw)
          {
            if (py + ih <= fy + fh) g.drawImage(fillImage, px, py, Graphics.TOP | Graphics.LEFT);
            else TiledImage.drawImageClipped(g, fillImage, 0, 0, iw, fy + fh - py, px, py);
          }
          else
          {
            if (py + ih <= fy + fh) TiledImage.drawImageClipped(g, fillImage, 0, 0, fx + fw - px, ih, px, py);
            else TiledImage.drawImageClipped(g, fillImage, 0, 0, fx + fw - px, fy + fh - py, px, py);            
          }
    }
    else
    {
      g.setColor(fillColor);
      g.fillRect(fx, fy, fw, fh);
    }
  }
  
  public void paint(Graphics g)
  {
    // When focused, the selected background is used if it is set.
    int bgColor = (focused && (selectedBackgroundColor != 0xFFFFFFFF)) ? selectedBackgroundColor : backgroundColor;
    int verticalMargin = 2;
    int margin = 2;
    // Visible height after scrolling. With height 90 and cursor 2, each row is 10 pixels, so this
    // gives 70 and top becomes y - 20, pushing the first two rows above the clip.
    int height = getHeightFor(false);
    int top = y - (this.height - height);
    // The caller's clip is saved here and restored at the end of paint.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.clipRect(x, y, width, height);
    // y is reassigned to the shifted top, so all later drawing uses the scrolled origin.
    y = top;
    g.setFont(font);
    g.setColor(bgColor);
    g.fillRect(x, y, width, height);
    int sw = width - margin * 2;
    // Uses the full height, not the visible height, so the grid keeps its size while scrolling.
    int sh = this.height - verticalMargin * 2;
    fillTiled(g, x + margin, y + verticalMargin, sw, sh);
    // Cell size by integer division. With sw=96, xg=10 and 96 % 9 = 6, so offset below adds 3
    // pixels to centre the 90-pixel grid.
    int xg = sw / gridSize;
    int yg = sh / gridSize;
    g.setColor(gridColor);
    // Full-width line at row 3, which the scaled value grid hangs below.
    g.drawLine(x + margin, y + verticalMargin + yg * 3, x + margin + sw, y + verticalMargin + yg * 3);    
    // Components are spread over 9x9 boxes.
    int offset = margin + (sw % 9) / 2;
    // The circle spans columns 3 to 6 from row 5; the fill drawn over rows 5 to 7 hides all of it
    // but the part below row 7.
    g.drawArc(x + offset + xg * 3, y + verticalMargin + yg * 5, xg * 3 - 1, yg * 3 - 1, 0, 360);
    fillTiled(g, x + offset + xg * 3, y + verticalMargin + yg * 5, xg * 3, yg * 2);
    // These three lines draw a box over columns 3 to 6, rows 1 to 3, closed at the bottom by the
    // row 3 line.
    g.drawLine(x + offset + xg * 3, y + verticalMargin + yg, x + offset + xg * 3, y + verticalMargin + yg + yg * 2);
    g.drawLine(x + offset + xg * 6, y + verticalMargin + yg, x + offset + xg * 6, y + verticalMargin + yg + yg * 2);
    g.drawLine(x + offset + xg * 3, y + verticalMargin + yg, x + offset + xg * 3 + xg * 3, y + verticalMargin + yg);
    
    // These three lines draw a box over columns 2 to 7, rows 3 to 5.
    g.drawLine(x + offset + xg * 2, y + verticalMargin + yg * 3, x + offset + xg * 2, y + verticalMargin + yg * 3 + yg * 2);
    g.drawLine(x + offset + xg * 7, y + verticalMargin + yg * 3, x + offset + xg * 7, y + verticalMargin + yg * 3 + yg * 2);
    g.drawLine(x + offset + xg * 2, y + verticalMargin + yg * 5, x + offset + xg * 2 + xg * 5, y + verticalMargin + yg * 5);
    int ticksize = 4;
    // Small plus sign, ticksize across, at the centre of cell (4, 5).
    g.drawLine(x + offset + xg * 4 + xg / 2, y + verticalMargin + yg * 5 + yg / 2 - ticksize / 2, x + offset + xg * 4 + xg / 2,
        y + verticalMargin + yg * 5 + yg / 2 + ticksize / 2);
    g.drawLine(x + offset + xg * 4 + xg / 2 - ticksize / 2, y + verticalMargin + yg * 5 + yg / 2, x + offset + xg * 4 + xg / 2 + ticksize / 2,
        y + verticalMargin + yg * 5 + yg / 2);
    
    // These lines draw the outer box over columns 1 to 8, rows 3 to 7.
    g.drawLine(x + offset + xg,  y + verticalMargin + yg * 3, x + offset + xg,  y + verticalMargin + yg * 3 + yg * 4);
    g.drawLine(x + offset + xg, y + verticalMargin + yg * 3, x + offset + xg,  y + verticalMargin + yg * 3 + yg * 4);
    g.drawLine(x + offset + xg * 8,  y + verticalMargin + yg * 3, x + offset + xg * 8,  y + verticalMargin + yg * 3 + yg * 4);
    g.drawLine(x + offset + xg, y + verticalMargin + yg * 7, x + offset + xg * 8, y + verticalMargin + yg * 7);
    
    final int strokesize = 8;
    
    // Nothing is marked unless both arrays are set; valueColors needs at least as many entries as
    // values.
    if (values == null || valueColors == null)
    {
      // nothing to mark
    }
    else if ((columns == gridSize) && (rows == gridSize))
    {
      // Each value index has its own fixed marker position.
      for (int i = 0; i < values.length; i++)
      {
        // Values of 0 or below are skipped, so in fixed mode a value acts only as an on/off flag
        // for its index.
        if (values[i] > 0)
        {
          g.setColor(valueColors[i]);
          switch (i)
          {
            // Each marker is an 8-pixel square centred on a point: index 0 at column 2.5 row 2, 1
            // at 4.5/0.5, 2 at 4.5/2, 3 at 4.5/3.5, 4 at 6.5/2.
            case 0:
              g.fillRect(x + offset + xg * 2 + xg / 2 - strokesize / 2, y + verticalMargin + yg * 2 - strokesize / 2, strokesize, strokesize);
              break;
              
            case 1:
              g.fillRect(x + offset + xg * 2 + xg / 2 - strokesize / 2 + xg * 2, y + verticalMargin + yg / 2 - strokesize / 2 + yg * (i - 1), strokesize, strokesize);
              break;
              
            case 2:
              g.fillRect(x + offset + xg * 2 + xg / 2 - strokesize / 2 + xg * 2, y + verticalMargin + yg * 2 - strokesize / 2, strokesize, strokesize);
              break;
              
            case 3:
              g.fillRect(x + offset + xg * 2 + xg / 2 - strokesize / 2 + xg * 2, y + verticalMargin + yg * 3 - strokesize / 2 + yg / 2, strokesize, strokesize);
              break;
              
            case 4:
              g.fillRect(x + offset + xg * 2 + xg / 2 - strokesize / 2 + xg * 4, y + verticalMargin + yg * 2 - strokesize / 2, strokesize, strokesize);
              break;
              
            default:
              // From index 5, the column is 2.5 + 2*((i+1)%3) and the row is 6.5 + 2*((i+1)/9). So
              // i=5, 6, 7 fall at columns 2.5, 4.5, 6.5 on row 6.5, and i=8 at column 2.5 on row
              // 8.5.
              g.fillRect(x + offset + xg * 2 + xg / 2 - strokesize / 2 + xg * 2 * (((i + 1) % 3)), y + verticalMargin + yg * 6 + yg / 2 - strokesize / 2 + yg * 2 * (((i + 1) / 9)), strokesize, strokesize);
              break;
          }
        }
      }
    }
    else
    {
      // Values are cell numbers in a columns x rows grid, scaled into the
      // area below the top line.
      int cwidth = (xg * gridSize * 10) / columns;
      int cheight = (yg * (gridSize - 3) * 10) / rows;
      System.out.println("HEATMAP1: " + cwidth + ", " + cheight + ", " + xg + ", " + yg);
      for (int i = 0; i < values.length; i++)
      {
        if (values[i] > 0)
        {
          // Cells are numbered row by row. With 12 columns, value 27 gives row 2, column 3, and
          // with cwidth 75 the square sits 3*75/10 = 22 pixels right of the offset.
          int yvalue = values[i] / columns;
          int xvalue = values[i] - columns * yvalue;
          System.out.println("HEATMAP2: " + xvalue + ", " + yvalue + ", " + valueColors[i]);
          g.setColor(valueColors[i]);
          int cx = x + offset + xvalue * cwidth / 10;
          int cy = y + verticalMargin + yg * 3 + yvalue * cheight / 10;
          System.out.println("HEATMAP3: " + cx + ", " + cy);
          g.fillRect(cx, cy, strokesize, strokesize);
        }
      }
    }

    // With an underline, the border is one pixel shorter so the bottom row is left for the
    // underline.
    if (underlineColor != 0xFFFFFFFF)
    {
      if (focused && (borderColor != 0xFFFFFFFF))
      {
        g.setColor(borderColor);
        g.drawRect(x, y, width - 1, this.height - 2);
        g.drawRect(x + 1, y + 1, width - 3, this.height - 4);
      }
      g.setColor(underlineColor);
      g.drawLine(x, y + this.height - 1, x + width - 1, y + this.height - 1);
    }
    else if (focused && (borderColor != 0xFFFFFFFF))
    {
      g.setColor(borderColor);
      g.drawRect(x, y, width - 1, this.height - 1);
      g.drawRect(x + 1, y + 1, width - 3, this.height - 3);
    }
    g.setClip(clipX, clipY, clipW, clipH);    
  }
  
  public boolean isScrollable()
  {
    return true;
  }
  
  public int getHeightFor(boolean max)
  {
    // Without max, each scroll step removes one row of height/gridSize pixels from the visible
    // height.
    if (max) return height;
    return (gridSize - cursor) * (height / (gridSize));
  }
  
  public int getRowCount()
  {
    // Always gridSize, whatever the rows parameter is.
    return gridSize;
  }
  
  public void resetScroll()
  {
    cursor = 0;
  }
  
  public boolean scrollUp()
  {
    if (cursor > 0)
    {
      cursor--;
      return true;
    }
    return false;
  }
  
  public boolean scrollDown()
  {
    // Stops at gridSize - 1, so at least one row stays visible.
    if (cursor < gridSize - 1)
    {
      cursor++;
      return true;
    }
    return false;
  }
}
