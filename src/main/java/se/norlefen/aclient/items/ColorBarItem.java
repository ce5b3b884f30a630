/*
 * Paints a filled rectangle in one color; the no-argument instance serves as a factory whose
 * createItem parses height and color from a descriptor vector.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Simple colored bar (filled rectangle).
 */
public class ColorBarItem extends Item implements ItemFactory {

    private int color = -1;

    public ColorBarItem() {
    }

    /** Builds a color bar. */
    public ColorBarItem(Vector desc) {
        // Element 1 holds the height and element 2 the color as decimal text; non-numeric text
        // throws NumberFormatException.
        height = Integer.parseInt(desc.elementAt(1).toString());
        color = Integer.parseInt(desc.elementAt(2).toString());
    }

    /** {@inheritDoc} */
    public int getType() {
        return 5;
    }

    public Item createItem(Vector desc) {
        return new ColorBarItem(desc);
    }

    public void paint(Graphics g) {
        // The value -1 means no color was set, so a factory instance draws nothing.
        if (color == -1) {
            return;
        }
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
}
