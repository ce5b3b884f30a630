package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

/**
 * Multi-column row with optional background image, icon and focus border.
 * Column widths are percentages and alignments are set per column; texts are truncated to fit.
 */
public class ColumnItem extends Item implements ItemFactory {

    private int bgColor = -1;
    private int fgColor = 0;
    private int focusBorderColor = -1;
    private int focusBgColor = -1;
    private int focusFgColor = -1;
    private int underlineColor = -1;
    private Image bgImage = null;
    private Image icon = null;
    private String[] texts = null;
    private int[] alignments = null;
    private int[] widths = null;
    private Font font;

    public ColumnItem() {
        font = BaseCanvas.getInstance().plainFont;
    }

    /** Builds a column item from a serialized descriptor. */
    public ColumnItem(Vector desc) {
        font = BaseCanvas.getInstance().plainFont;
        bgColor = Integer.parseInt(desc.elementAt(1).toString());
        fgColor = Integer.parseInt(desc.elementAt(2).toString());
        if (desc.elementAt(3) instanceof Image) {
            bgImage = (Image) desc.elementAt(3);
        }
        if (desc.elementAt(4) instanceof Image) {
            icon = (Image) desc.elementAt(4);
        }
        if (desc.elementAt(5) instanceof String[]) {
            texts = (String[]) desc.elementAt(5);
        }
        if (desc.elementAt(6) instanceof int[]) {
            alignments = (int[]) desc.elementAt(6);
        }
        if (desc.elementAt(7) instanceof int[]) {
            widths = (int[]) desc.elementAt(7);
        }
        if (desc.size() > 8) {
            underlineColor = Integer.parseInt(desc.elementAt(8).toString());
        }
        if (desc.size() > 9) {
            focusBorderColor = Integer.parseInt(desc.elementAt(9).toString());
        }
        if (desc.size() > 10) {
            focusBgColor = Integer.parseInt(desc.elementAt(10).toString());
        }
        if (desc.size() > 11) {
            focusFgColor = Integer.parseInt(desc.elementAt(11).toString());
        }
        // The row is one font line plus 2 points, or the icon height if that is taller.
        height = font.getHeight() + 2;
        if (icon != null) {
            height = Math.max(height, icon.getHeight());
        }
    }

    /** {@inheritDoc} */
    public int getType() {
        return 9;
    }

    public Item createItem(Vector desc) {
        return new ColumnItem(desc);
    }

    /**
     * Returns an array of the strings contained in the item.
     * @return An array of Strings
     */
    public String[] getTexts() {
        return texts;
    }

    /**
     * Set the text for the column.
     * @param text The column text
     * @param col The column number
     */
    public void setText(String text, int col) {
        // texts must have been set. Out-of-range column numbers are ignored.
        if (col >= 0 && col < texts.length) {
            texts[col] = text;
        }
    }

    /**
     * Returns the avaliable width in points for the column with
     * given column number.
     * @param col The column number
     * @return The available width in points
     */
    private int columnWidth(int col) {
        // Widths are percentages of the row after the 2 point left inset and any icon plus its 2
        // point gap. With width 200, no icon and 25%, (200 - 2) * 25 / 100 = 49. A column with no
        // width entry gets 0, so its text is truncated to nothing.
        if (widths != null && widths.length > col) {
            if (icon != null) {
                return (width - 2 - (icon.getWidth() + 2)) * widths[col] / 100;
            }
            return (width - 2) * widths[col] / 100;
        }
        return 0;
    }

    /**
     * Returns the cell text alignment for the given column.
     * @param col The column number
     * @return The alignment identifier (0 = left, 1 = center, 2 = right)
     */
    private int columnAlign(int col) {
        if (alignments != null && alignments.length > col) {
            return alignments[col];
        }
        return 0;
    }

    /**
     * Paints the value of the item into the screen buffer.
     * @param g The graphics object
     */
    public void paint(Graphics g) {

        int clr = focused && focusFgColor != -1 ? focusFgColor : fgColor;
        g.setFont(font);
        // A background image takes precedence, so bgColor and focusBgColor are not used while one
        // is set.
        if (bgImage != null) {

            int iw = bgImage.getWidth();
            int yi = y + (height - bgImage.getHeight()) / 2;
            // Tiles the image across the row; the last tile is clipped to the remaining width.
            for (int xi = x; xi < x + width; xi+=iw) {
                if (xi + iw <= x + width) {
                    g.drawImage(bgImage, xi, yi, Graphics.LEFT|Graphics.TOP);
                }
                else {
                    int w = x + width - xi;
                    TiledImage.drawImageClipped(g, bgImage, 0, 0, w, bgImage.getHeight(), xi, yi);
                }
            }
        }
        else {
            int clr_bg = focused && focusBgColor != -1 ? focusBgColor : bgColor;
            if (clr_bg != -1) {
                g.setColor(clr_bg);
                g.fillRect(x, y, width, height);
            }
        }

        int xorigin = x;
        if (icon != null) {
            int yi = y + (height - icon.getHeight()) / 2;
            g.drawImage(icon, xorigin, yi, Graphics.LEFT|Graphics.TOP);
            xorigin += icon.getWidth();
        }
        if (texts != null) {

            // Draw column texts
            int xoffs = xorigin + 2;
            g.setColor(clr);
            // xoffs is a running cursor. A centered column moves it half a width before drawing
            // and half after, and a right-aligned column moves it to the column's right edge
            // first, clamped to 2 points inside the row.
            for (int i = 0; i < texts.length; i++) {

                String text = texts[i];
                int align = columnAlign(i);
                int w = columnWidth(i);
                int anchor = Graphics.LEFT;
                switch(align) {
                    case 0:
                        anchor = Graphics.LEFT;
                        break;
                    case 1:
                        xoffs += w / 2;
                        anchor = Graphics.HCENTER;
                        break;
                    case 2:
                        xoffs = Math.min(xoffs + w, x + width - 2);
                        anchor = Graphics.RIGHT;
                        break;
                }
                text = TextItem.truncate(font, text, w);
                g.drawString(text, xoffs, TextItem.baselineY(font, y), anchor | Graphics.TOP);
                switch(align) {
                    case 0:
                        xoffs += w;
                        break;
                    case 1:
                        xoffs += w / 2;
                        break;
                }
            }
        }

        if (underlineColor != -1) {

            // With an underline, the focus border is one point shorter so the bottom row stays
            // free for the underline.
            if (focused && focusBorderColor != -1) {
                g.setColor(focusBorderColor);
                g.drawRect(x, y, width - 1, height - 2);
                g.drawRect(x + 1, y + 1, width - 3, height - 4);
            }
            g.setColor(underlineColor);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
        else if (focused && focusBorderColor != -1) {

            g.setColor(focusBorderColor);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }
}
