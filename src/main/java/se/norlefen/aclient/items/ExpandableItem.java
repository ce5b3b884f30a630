package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ResultListener;
import se.norlefen.aclient.Task;

/** Tree-like item used by outline views; supports child items, navigation, and an optional link. */
public class ExpandableItem extends Item {

    private String text = null; // Text
    private String[] lines = null;
    private int bgColor = -1; // Background color
    private int fgColor = 0;
    private int focusBorderColor = -1; // Focused border color
    private int focusBgColor = -1;
    private int focusFgColor = -1;
    private int disabledColor = -1;
    private int underlineColor = -1;
    private Font font;
    private int alignment = 0;
    private Image icon = null;
    private int iconGap = 0;
    private int margin = 2; // Margin size
    private Vector children = new Vector();
    private boolean marked = false;
    private Item parent = null;

    /** Builds an expandable item with an optional icon. */
    public ExpandableItem(String text, Image icon, int bgColor, int fgColor, int alignment,
                                 int underlineColor, int focusBorderColor, int focusBgColor, int focusFgColor, int disabledColor,
                                 int iconGap) {

        font = BaseCanvas.getInstance().plainFont;
        this.text = text;
        this.icon = icon;
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        if (alignment != -1) {
            this.alignment = alignment;
        }
        this.underlineColor = underlineColor;
        this.focusBorderColor = focusBorderColor;
        this.disabledColor = disabledColor;
        this.focusBgColor = focusBgColor;
        this.focusFgColor = focusFgColor;
        this.iconGap = iconGap;
        // Width may still be 0 here, so the first wrap uses the screen width; setSize rewraps once
        // the real width is known.
        int w = width > 0 ? width : BaseCanvas.screenWidth;
        wrapText(w);
    }

    /**
     * Sets the bounds for the item.
     * @param iwidth The width in points
     * @param iheight The height in points
     */
    public void setSize(int iwidth, int iheight) {

        // Wrapping depends only on width, so lines and height are recomputed only when the width
        // changes. This happens before the bounds are passed to the base class.
        if (iwidth != width) {
            wrapText(iwidth);
        }
        super.setSize(iwidth, iheight);
    }

    /** Rewraps text into lines and recomputes height using the available width. */
    private void wrapText(int iwidth) {
        // The wrap width leaves 2 points of margin on each side plus the icon gap. Height is one
        // font row per line plus 2: 3 lines at font height 14 give 44.
        lines = TextItem.wrapText(font, text, iwidth - 4 - iconGap);
        height = font.getHeight() * lines.length + 2;
    }

    /**
     * Adds a child item for outline.
     * @param item the child
     */
    public void addChild(Item item) {
        // Only expandable children get a parent link, which handleKey uses for LEFT and RIGHT.
        if (item instanceof ExpandableItem) {
            ((ExpandableItem)item).setParent(this);
        }
        children.addElement(item);
    }

    /**
     * Returns a list of children.
     */
    public Vector getChildren() {

        // Clears focus on every child so the list starts with none focused. The returned Vector is
        // this item's own list, so changes to it affect this item.
        for (int i = 0; i < children.size(); i++) {
            Item item = (Item) children.elementAt(i);
            item.setFocused(false);
        }
        return children;
    }

    /** Links to its parent item. */
    public void setParent(Item item) {
        parent = item;
    }

    /**
     * Paints the item, including any icon, text and marked char
     * @param g The graphics object
     */
    public void paint(Graphics g) {

        int clr = focused && focusFgColor != -1 ? focusFgColor : fgColor;

        g.setFont(font);

        // The disabled color overrides the focus color when the item has no children and is not
        // otherwise bound.
        if (!isBound() && disabledColor != -1) {
            clr = disabledColor;
        }
        int clr_bg = focused && focusBgColor != -1 ? focusBgColor : bgColor;
        if (clr_bg != -1) {
            g.setColor(clr_bg);
            g.fillRect(x, y, width, height);
        }

        // Draw item value
        g.setColor(clr);
        int w = x + width - margin;
        int xoffs = x + margin;
        if (icon != null) {
            int yi = y + (height - icon.getHeight()) / 2;
            // Items starting left of x 20 put the icon on the left; others put it on the right
            // edge and narrow the text area.
            if (x < 20) {
                xoffs += (iconGap / 2);
                g.drawImage(icon, xoffs, yi, Graphics.TOP|Graphics.HCENTER);
                xoffs += iconGap / 2;
            }
            else {
                xoffs = w - iconGap / 2;
                g.drawImage(icon, xoffs, yi, Graphics.TOP|Graphics.HCENTER);
                w -= iconGap;
            }
        }
        else {
            xoffs += iconGap;
            w -= iconGap;
        }

        int anchor = Graphics.TOP;
        switch(alignment) {
        default:
            anchor |= Graphics.LEFT;
            // Left-aligned text is shifted past the "<" or "*" marker drawn later at the left
            // margin.
            if (children.size() > 0 && x > 20) {
                xoffs += (font.stringWidth("<") + 2);
            }
            else if (marked) {
                xoffs += (font.stringWidth("*") + 2);
            }
            break;
        case 1:
            anchor |= Graphics.HCENTER;
            // Centered text uses the full item width and ignores the icon offset.
            xoffs = x + width / 2;
            break;
        case 2:
            anchor |= Graphics.RIGHT;
            xoffs = w;
            if (children.size() > 0 && x < 20) {
                xoffs -= (font.stringWidth(">") + 2);
            }
            break;
        }
        int yoffs = TextItem.baselineY(font, y);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], xoffs, yoffs, anchor);
            yoffs += font.getHeight();
        }

        if (children.size() > 0) {

            if (x < 20) {

                // Draw ">" to indicate that the item has children
                g.drawString(">", x + width - margin, TextItem.baselineY(font, y + (height - font.getHeight()) / 2), Graphics.TOP|Graphics.RIGHT);
            }
            else {

                // Draw "<" to indicate that the item has children
                g.drawString("<", x + margin, TextItem.baselineY(font, y + (height - font.getHeight()) / 2), Graphics.TOP|Graphics.LEFT);
            }
        }
        else if (marked) {

            // Draw "*" to indicate marking
            g.drawString("*", x + margin, TextItem.baselineY(font, y + (height - font.getHeight()) / 2), Graphics.TOP|Graphics.LEFT);
        }

        if (underlineColor != -1) {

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

    /**
     * Sets the item marked.
     * @param b True if marked
     */
    public void setMarked(boolean b) {
        marked = b;
    }

    /**
     * Determines whether the item is marked.
     * @return True if marked
     */
    public boolean isMarked() {
        return marked;
    }

    /**
     * Determines whether the item has children or is otherwise bound.
     * @return True if it has children or is bound
     */
    public boolean isBound() {
        return children.size() > 0 || super.isBound();
    }

    /**
     * Handles key events.
     * @param kc The key code
     * @param op The game action
     * @param listener Receives the link when fired
     * @return Always false
     */
    public boolean handleKey(int kc, int op, ResultListener listener) {

        boolean handled = false;

        // With a link, FIRE only delivers it to the listener, which must then be non-null, and no
        // canvas event is sent.
        Task link = getLink();
        if (link != null) {
            switch (op) {
            case Canvas.FIRE:

                listener.deliver(0, link);
                handled = true;
                break;
            }
        }

        if (!handled) {

            BaseCanvas bcanvas = BaseCanvas.getInstance();
            switch (op) {
            // LEFT and RIGHT mirror each other around x 20, and which event is sent depends on
            // whether the item has children or a parent.
            case Canvas.LEFT:
                if (children.size() > 0) {
                    if (x > 20) {
                        bcanvas.handleEvent(-12, null);
                    }
                    else {
                        bcanvas.handleEvent(-1, null);
                    }
                }
                else if (parent != null) {
                    if (x > 20) {
                        bcanvas.handleEvent(-12, null);
                    }
                }
                else {
                    if (x < 20) {
                        bcanvas.handleEvent(-1, null);
                    }
                }
                break;
            case Canvas.RIGHT:
                if (children.size() > 0) {
                    if (x < 20) {
                        bcanvas.handleEvent(-12, null);
                    }
                    else {
                        bcanvas.handleEvent(-1, null);
                    }
                }
                else if (parent != null) {
                    if (x < 20) {
                        bcanvas.handleEvent(-12, null);
                    }
                }
                else {
                    if (x > 20) {
                        bcanvas.handleEvent(-1, null);
                    }
                }
                break;

            case Canvas.FIRE:
                bcanvas.handleEvent(-12, null);
                break;
            }
        }
        // Always false, even when a link was delivered or an event was sent.
        return false;
    }

    /**
     * Handles pointer events.
     * @param px The pointer X
     * @param py The pointer Y
     * @param action The pointer action
     * @param listener Receives the link when fired
     * @return true If event was handled
     */
    public boolean handleTouch(int px, int py, int action, ResultListener listener) {

        boolean handled = false;
        int op = 0;

        // Only action 0 is handled; every other action is ignored.
        if (action != 0) {
            return false;
        }

        if (children.size() > 0) {

            // With children, a tap on the left half acts as LEFT and on the right half as RIGHT;
            // without children it acts as FIRE. Because handleKey always returns false, this also
            // returns false.
            if (px <= x + width / 2) {
                op = Canvas.LEFT;
            }
            else {
                op = Canvas.RIGHT;
            }
            handled = handleKey(BaseCanvas.getInstance().getKeyCode(op), op, listener);
        }
        else {
            op = Canvas.FIRE;
            handled = handleKey(BaseCanvas.getInstance().getKeyCode(op), op, listener);
        }
        return handled;
    }
}
