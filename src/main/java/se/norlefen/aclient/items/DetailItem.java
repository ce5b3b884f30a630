package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

/**
 * An item showing a title, an optional icon and a description text,
 * scrollable line by line.
 */
public class DetailItem
        extends Item
        implements ItemFactory, Scrollable {

    private Image icon = null;
    private String[] titleLines = null;
    private String title = null;
    private String[] descriptionLines = null;
    /**
     * 0xFFFFFFFF is -1 as a Java int, and paint() treats -1 as "not set", so these defaults leave
     * each color unused until the row supplies one.
     */
    private int normalBackground = 0xFFFFFFFF;
    private int normalForeground = 0xFFFFFFFF;
    private int focusColor = 0xFFFFFFFF;
    private int selectedBackground = 0xFFFFFFFF;
    private int selectedForeground = 0xFFFFFFFF;
    private int separatorColor = 0xFFFFFFFF;
    private int descriptionColor = 0xFFFFFFFF;
    private Image rightImage = null;
    private TiledImage rightComponent = null;
    private Font font;
    /**
     * Counts whole font-height lines scrolled out at the top; it always stays between 0 and
     * lineCount - 1.
     */
    private int scrollIndex; // this is in lines
    private int lineCount; // total number of lines

/**
 * Construct an empty DetailItem.
 */
    public DetailItem() {
        this.font = BaseCanvas.getInstance().plainFont;
        scrollIndex = 0;
        lineCount = 0;
    }

/**
 * Construct a DetailItem with the given content.
 *
 * @param row the item data
 */
    public DetailItem( Vector row ) {
        this.font = BaseCanvas.getInstance().plainFont;
        scrollIndex = 0;
        lineCount = 0;
        // Element 1 becomes the icon only if it is an Image; any other value leaves the item
        // without one.
        if ( row.elementAt( 1 ) instanceof Image ) {
            icon = (Image) row.elementAt( 1 );
        }
        // Elements 2 to 7 are required: a short vector makes elementAt throw, and a non-numeric
        // color or index makes parseInt throw NumberFormatException.
        String titleline = row.elementAt( 2 ).toString();
        title = row.elementAt( 3 ).toString();
        String description = row.elementAt( 4 ).toString();
        normalBackground = Integer.parseInt( row.elementAt( 5 ).toString() );
        normalForeground = Integer.parseInt( row.elementAt( 6 ).toString() );
        index = Integer.parseInt( row.elementAt( 7 ).toString() );
        // Trailing elements are optional and read only when the vector is long enough; a color
        // left out keeps its -1 "not set" default.
        if ( row.size() > 8 ) {
            separatorColor = Integer.parseInt( row.elementAt( 8 ).toString() );
        }
        if ( row.size() > 9 ) {
            focusColor = Integer.parseInt( row.elementAt( 9 ).toString() );
        }
        if ( row.size() > 10 ) {
            // The selected colors come as a pair, so a row that reaches index 10 must also carry
            // index 11.
            selectedBackground = Integer.parseInt( row.elementAt( 10 ).toString() );
            selectedForeground = Integer.parseInt( row.elementAt( 11 ).toString() );
        }
        if ( row.size() > 12 ) {
            flags = Integer.parseInt( row.elementAt( 12 ).toString() );
        }
        if ( row.size() > 13 ) {
            descriptionColor = Integer.parseInt( row.elementAt( 13 ).toString() );
        }
        if ( row.size() > 14 ) {
            if ( row.elementAt( 14 ) instanceof Image ) {
                rightImage = (Image) row.elementAt( 14 );
            } else
            if ( row.elementAt( 14 ) instanceof TiledImage ) {
                rightComponent = (TiledImage) row.elementAt( 14 );
            }
        }
        // A width of 0 means no width was given, so the item spans the screen minus the scroll
        // bar.
        if ( width == 0 ) {
            width = BaseCanvas.screenWidth - BaseCanvas.getInstance().getScrollbarWidth();
        }
        // Leaves room for the 2-pixel left inset used by paint().
        int w = width - 2;
        // flag bit 1: horizontal layout, icon to the left of the text
        if ( (flags & 1) != 0 && icon != null ) {
            // Icon width plus a 2-pixel gap, matching the x offset paint() uses for text beside
            // the icon.
            w -= icon.getWidth() + 2;
        }
        // The title is wrapped before the right image width is taken off, so only the description
        // lines make room for that image.
        titleLines = TextItem.wrapText( font, titleline, w );
        if ( rightImage != null ) {
            w -= rightImage.getWidth();
        } else
        if ( rightComponent != null ) {
            w -= rightComponent.getWidth();
        }
        descriptionLines = TextItem.wrapText( font, description, w );
        // Two lines of title and three of description with a 12-pixel font give 5 * 12 + 2 = 62
        // pixels.
        height = (titleLines.length + descriptionLines.length) * font.getHeight() + 2;
        if ( (flags & 1) == 0 ) {
            if ( icon != null ) {
                // The icon sits on its own row with 1 pixel above and below it, as drawn in
                // paint().
                height += icon.getHeight() + 2;
            }
        } else {
            // One extra line for the header title, which paint() draws above the title lines in
            // this layout; an icon can only raise the height.
            height += font.getHeight();
            if ( icon != null ) {
                height = Math.max( height, icon.getHeight() );
            }
        }
        // Rounds to the nearest line: with a 12-pixel font, 62 pixels gives 5 lines (remainder 2),
        // and 68 gives 6 (remainder 8 > 6).
        lineCount = height / font.getHeight();
        if ( height % font.getHeight() > font.getHeight() / 2 ) {
            lineCount++;
        }
    }

    public int getType() {
        return 12;
    }

    public Item createItem( Vector row ) {
        return new DetailItem( row );
    }

    /**
     * Check if the given detail item can be scrolled at all.
     * @return true if the detail item can be scroll, false otherwise
     */
    public boolean isScrollable() {
        return false;
    }

    /**
     * Get the total screen space needed to draw this item.
     * @param max true for the full height, false for the height
     *  without the lines scrolled out
     * @return the number of pixels vertically needed to draw the item on
     */
    public int getHeightFor( boolean max ) {
        int offset = 0;
        if ( max || (this.scrollIndex == 0) ) {
            // Heights are in pixels: with height 62, a 12-pixel font and scrollIndex 2, the
            // unscrolled height is 62 - 24 = 38.
            offset = this.height;
        } else {
            offset = this.height - (this.scrollIndex * font.getHeight());
        }
        return offset;
    }

    /**
     * Get the number of text lines this item spans.
     * @return the number of lines in this item
     */
    public int getRowCount() {
        return this.lineCount;
    }

    /**
     * Reset the scroll position, i.e. position to show the first line of
     * this item.
     */
    public void resetScroll() {
        this.scrollIndex = 0;
    }

    /**
     * Scroll down one line in this item's content.
     * @return true if the content scrolled
     */
    public boolean scrollDown() {
        // Stops at lineCount - 1, so the last line always stays in view.
        if ( this.scrollIndex < this.lineCount - 1 ) {
            this.scrollIndex++;
            return true;
        }
        return false;
    }

    /**
     * Scroll up one line in this item's content.
     * @return true if the content scrolled
     */
    public boolean scrollUp() {
        if ( this.scrollIndex > 0 ) {
            this.scrollIndex--;
            return true;
        }
        return false;
    }

/**
 * Paint this item on the given graphics object.
 *
 * @param g the Graphics object to paint on
 */
    public void paint( Graphics g ) {
        // first check background color
        int bg = this.normalBackground;
        // A selected color of -1 keeps the normal color when focused.
        if ( this.focused && this.selectedBackground != -1 ) {
            bg = this.selectedBackground;
        }
        int fg = this.normalForeground;
        if ( this.focused && this.selectedForeground != -1 ) {
            fg = this.selectedForeground;
        }
        int cx = 0;
        int cy = 0;
        int cw = 0;
        int ch = 0;
        int y = this.y;
        int h = this.height;
        // Once scrolled, drawing starts scrollIndex lines above this.y and is clipped to the
        // visible height, so the lines scrolled out fall outside the clip; the old clip is saved
        // so it can be restored at the end.
        if ( this.scrollIndex > 0 ) {
            h = getHeightFor( false );
            // Equal to this.y - scrollIndex * font height, because h is height minus the scrolled
            // pixels.
            y = this.y - (this.height - h);
            cx = g.getClipX();
            cy = g.getClipY();
            cw = g.getClipWidth();
            ch = g.getClipHeight();
            g.clipRect( this.x, this.y, this.width, h );
        }
        if ( bg != -1 ) {
            g.setColor( bg );
            // Only the visible part is filled, starting at this.y rather than at the shifted y.
            g.fillRect( this.x, this.y, this.width, h );
        }
        g.setColor( fg );
        g.setFont( font );
        if ( (flags & 1) == 0 ) {
            int xx = this.x + 2;
            int yy = TextItem.baselineY( font, y );
            // draw the title text
            for( int i = 0 ; i < titleLines.length ; i++ ) {
                g.drawString( titleLines[i], xx, yy, Graphics.TOP | Graphics.LEFT );
                yy += font.getHeight();
            }
            // then draw the icon
            if ( icon != null ) {
                // The 1-pixel gaps on either side of the icon match the 2 pixels added for it in
                // the constructor.
                yy += 1;
                g.drawImage( icon, xx, yy, Graphics.TOP | Graphics.LEFT );
                yy += icon.getHeight() + 1;
            }
            if ( descriptionColor != -1 ) {
                g.setColor( descriptionColor );
            }
            // draw the description text
            for( int i = 0 ; i < descriptionLines.length ; i++ ) {
                // draw the image before the first description line
                if ( i == 0 && (rightImage != null || rightComponent != null) ) {
                    int offset = 0;
                    if ( rightImage != null ) {
                        // Centers the image vertically on the first description line.
                        g.drawImage( rightImage, xx, yy + (font.getHeight() - rightImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT );
                        // The line starts after the image plus a 2-pixel gap.
                        offset = rightImage.getWidth() + 2;
                    } else
                    if ( rightComponent != null ) {
                        rightComponent.drawAt( g, xx, yy + (font.getHeight() - rightComponent.getHeight()) / 2 );
                        offset = rightComponent.getWidth() + 2;
                    }
                    g.drawString( descriptionLines[i], xx + offset, yy, Graphics.TOP | Graphics.LEFT );
                } else {
                    g.drawString( descriptionLines[i], xx, yy, Graphics.TOP | Graphics.LEFT );
                }
                yy += font.getHeight();
            }
        } else {
            int xx = this.x + 2;
            if ( icon != null ) {
                // draw Icon
                int icony = y + (this.height - icon.getHeight()) / 2;
                g.drawImage( icon, xx, icony, Graphics.TOP | Graphics.LEFT );

                xx += icon.getWidth() + 2;
            }
            // draw header
            int yy = TextItem.baselineY( font, y );
            // The horizontal layout also draws the title element as a header line; this is the
            // extra font height counted in the constructor.
            g.drawString( this.title, xx, yy, Graphics.TOP | Graphics.LEFT );
            yy += font.getHeight();
            // Draw title
            for( int i = 0 ; i < titleLines.length ; i++ ) {
                g.drawString( titleLines[i], xx, yy, Graphics.TOP | Graphics.LEFT );
                yy += font.getHeight();
            }
            if ( descriptionColor != -1 ) {
                g.setColor( descriptionColor );
            }
            // draw description
            for( int i = 0 ; i < descriptionLines.length ; i++ ) {
                // draw the image before the first description line
                if ( i == 0 && (rightImage != null || rightComponent != null) ) {
                    int offset = 0;
                    if ( rightImage != null ) {
                        g.drawImage( rightImage, xx, yy + (font.getHeight() - rightImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT );
                        offset = rightImage.getWidth() + 2;
                    } else
                    if ( rightComponent != null ) {
                        rightComponent.drawAt( g, xx, yy + (font.getHeight() - rightComponent.getHeight()) / 2 );
                        offset = rightComponent.getWidth() + 2;
                    }
                    g.drawString( descriptionLines[i], xx + offset, yy, Graphics.TOP | Graphics.LEFT );
                } else {
                    g.drawString( descriptionLines[i], xx, yy, Graphics.TOP | Graphics.LEFT );
                }
                yy += font.getHeight();
            }
        }
        if ( separatorColor != -1 ) {
            // With a separator, the focus frame ends 2 pixels short so the bottom pixel row is
            // left for the separator line.
            if ( this.focused && focusColor != -1 ) {
                g.setColor( focusColor );
                g.drawRect( this.x, y, width - 1, this.height - 2 );
                g.drawRect( this.x + 1, y + 1, width - 3, this.height - 4 );
            }
            g.setColor( separatorColor );
            // Drawn at the bottom of the full height from the shifted y, so it falls outside the
            // clip until the item is scrolled back.
            g.drawLine( this.x, y + this.height - 1, this.x + width - 1, y + this.height - 1 );
        } else if ( this.focused && focusColor != -1 ) {
            g.setColor( focusColor );
            g.drawRect( this.x, y, width - 1, this.height - 1 );
            g.drawRect( this.x + 1, y + 1, width - 3, this.height - 3 );
        }
        if ( this.scrollIndex > 0 ) {
            // Restores the clip saved above; it is only changed when the item is scrolled.
            g.setClip( cx, cy, cw, ch );
        }
    }
}
