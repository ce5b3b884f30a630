/*
 * Holds one row of a ScrollList, which is text, a link with a URL, or an image, and works out how
 * many font-height lines it fills at a given width. The owning ScrollList supplies the fonts,
 * colours, flags and selected row index that layout and painting read. layoutLines runs once from
 * the constructor and again when ScrollList.setSize passes a new width. getHeight and paint both
 * depend on the resulting lineCount and on scrollIndex, the number of leading lines scrolled out
 * of view, which the owner moves one line at a time through scrollUpRow and scrollDownRow.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.TiledImage;

/**
 * A row in a ScrollList: text (type 1), link (type 2) or image (type 3).
 */
class ItemRow {

    /**
     * 1 is text, 2 is link and 3 is image; ScrollList reads this directly to find link rows when
     * moving the selection or handling a touch.
     */
    int type;
    private Object value;
    private int align;
    /**
     * Width of the last layout; it starts at 0, so the constructor's first layoutLines call with a
     * nonzero width always wraps.
     */
    private int width;
    /**
     * This row's position in the owner's rows array, compared with owner.selectedIndex to decide
     * whether a link is painted as selected.
     */
    private int index;
    private String text;
    private String[] lines;
    private Image image;
    /**
     * Set only for link rows; ScrollList.handleKey passes it on when the selected link is
     * activated.
     */
    String url;
    /**
     * Count of leading lines hidden by scrolling, kept between 0 and lineCount - 1.
     */
    private int scrollIndex;
    private int lineCount;
    private final ScrollList owner;

/**
 * Constructor
 */
    public ItemRow( ScrollList owner, int type, Object value, int align, int index, int itemWidth ) {
        this.owner = owner;
        this.type = 0;
        this.value = null;
        this.align = 0;
        width = 0;
        text = null;
        lines = null;
        image = null;
        url = null;
        scrollIndex = 0;
        lineCount = 0;
        this.index = 0;
        this.type = type;
        this.value = value;
        this.align = align;
        this.index = index;
        switch( type ) {
            case 1: // text
            case 2: // link
                // A link value must be a Vector holding the display text at element 0 and the URL
                // at element 1.
                if ( type == 2 ) {
                    Vector v = (Vector) value;
                    this.text = v.elementAt( 0 ).toString();
                    this.url = v.elementAt( 1 ).toString();
                } else {
                    this.text = value.toString();
                }
                break;
            case 3: // image
                this.image = (Image) value;
                break;
            // Any unknown type is treated as plain text built from the value's toString.
            default:
                this.type = 1;
                this.text = value.toString();
                break;
        }
        layoutLines( itemWidth );
    }

/**
     * Lay out this row's text in lines across the given width.
     *
     * @param width the width available in which to wrap the text
     *
     * @return the number of lines taken up by this row
     */
    public int layoutLines( int width ) {
        // Unchanged width means the existing wrap is still valid, so repeated setSize calls don't
        // re-wrap.
        if ( this.width == width ) {
            return lineCount;
        }
        this.width = width;
        switch( type ) {
            case 1:
            case 2:
                // Wrapping to width - 4 leaves room for the 2-pixel left indent used in paint plus
                // a matching right margin.
                lines = TextItem.wrapStyledText( owner.normalFont, owner.boldFont, owner.italicFont, text, width - 4 );
                lineCount = lines.length;
                break;
            case 3:
                // set up lines according to the height of the image
                lineCount = image.getHeight() / owner.normalFont.getHeight();
                if ( (image.getHeight() % owner.normalFont.getHeight()) > (owner.normalFont.getHeight() / 2) ) {
                    lineCount++;
                }
                break;
        }
        // A re-wrap can shorten the row, so the scroll position is pulled back to the last line,
        // or to 0 when there are no lines.
        if ( scrollIndex > lineCount - 1 ) {
            scrollIndex = Math.max( 0, lineCount - 1 );
        }
        return lineCount;
    }

    /**
     * Get the height occupied by this row.
     *
     * @param painting true for the full height, false for the height
     * without the lines scrolled out
     */
    public int getHeight( boolean painting ) {
        // Example: 5 text lines in a 12-pixel font with scrollIndex 2 give 60 when painting is
        // true and 36 when it is false; ScrollList.setSize sums the full heights, while its paint
        // advances by the reduced ones.
        int totalHeight = 0;
        switch( type ) {
            case 1:
            case 2:
                totalHeight =
                        painting ? lineCount * owner.normalFont.getHeight() :
                        (lineCount - scrollIndex) * owner.normalFont.getHeight();
                break;
            case 3:
                totalHeight =
                        painting ? image.getHeight() :
                        image.getHeight() - (scrollIndex * owner.normalFont.getHeight());
                break;
        }
        return totalHeight;
    }

    /**
     * Returns false at the first line so the owner can step back to the previous row instead.
     */
    public boolean scrollUpRow() {
        if ( scrollIndex > 0 ) {
            scrollIndex--;
            return true;
        }
        return false;
    }

    /**
     * Stops at the last line so at least one line stays visible; false tells the owner to move
     * firstVisible to the next row.
     */
    public boolean scrollDownRow() {
        if ( scrollIndex < lineCount - 1 ) {
            scrollIndex++;
            return true;
        }
        return false;
    }

    public void paint( Graphics g, int x, int y ) {
        switch( type ) {
            case 1: {
                // A line starting with a marker char is styled, and the font chosen there carries
                // over to the following lines until toggled again.
                boolean styled = false;
                boolean changeFont = true;
                Font font = owner.normalFont;
                int xx = x + 2; // 2-pixel indent
                int yy = y;
                int anchor = Graphics.TOP | Graphics.LEFT;
                g.setColor( owner.foregroundColor );
                switch( align ) {
                    case 1: // center
                        // Centring uses the laid-out width with an HCENTER anchor, so no string
                        // measuring is needed.
                        xx = x + (width / 2);
                        anchor = Graphics.TOP | Graphics.HCENTER;
                        break;
                    case 2: // right
                        xx = x + width - 2;
                        anchor = Graphics.TOP | Graphics.RIGHT;
                        break;
                }
                // line loop
                for( int i = 0 ; i < lines.length ; i++ ) {
                    String text = lines[i];
                    styled = false;
                    if ( text.length() > 0 ) {
                        switch ( text.charAt( 0 ) ) {
                            case 0x0008: // toggles the bold font
                                // Toggling again returns to normal; toggling bold while italic is
                                // active switches straight to bold.
                                font = (font != owner.boldFont ? owner.boldFont : owner.normalFont);
                                changeFont = true;
                                styled = true;
                                break;
                            case 0x000C: // toggles the italic font
                                font = (font != owner.italicFont ? owner.italicFont : owner.normalFont);
                                changeFont = true;
                                styled = true;
                                break;
                        }
                        if ( changeFont ) {
                            g.setFont( font );
                        }
                    }
                    // Only lines from scrollIndex onward are drawn and move yy down, so y is the
                    // top of the visible part.
                    if ( i >= scrollIndex ) {
                        if ( styled ) {
                            g.drawString(
                                    (text.length() > 1) ? text.substring( 1 ).trim() : "", xx,
                                    TextItem.baselineY( owner.normalFont, yy ), anchor );
                        } else {
                            g.drawString(
                                    text.trim(), xx,
                                    TextItem.baselineY( owner.normalFont, yy ), anchor );
                        }
                        yy += owner.normalFont.getHeight();
                    }
                }
                break;
            }
            case 2: {
                int xx = x + 2;
                int yy = y;
                g.setFont( owner.normalFont );
                if ( index != owner.selectedIndex ) {
                    // color for unselected urls / links
                    g.setColor( owner.highlightColor );
                    // set up lines
                    for( int i = 0 ; i < lines.length ; i++ ) {
                        String text = lines[i];
                        if ( i >= scrollIndex ) {
                            switch( align ) {
                                case 0:
                                    xx = x + 2;
                                    break;
                                case 1:
                                    // Links are drawn with a TOP|LEFT anchor, so alignment is
                                    // computed per line; with width 100 and a 40-pixel string,
                                    // centring gives x + 30.
                                    xx = x + ((width - owner.normalFont.stringWidth( text )) / 2);
                                    break;
                                case 2:
                                    xx = x + width - 2 - owner.normalFont.stringWidth( text );
                                    break;
                            }
                            g.drawString( text, xx, TextItem.baselineY( owner.normalFont, yy ), Graphics.TOP | Graphics.LEFT );
                            // if underline flag set ...
                            if ( (owner.flags & 1) != 0 ) {
                                yy += owner.normalFont.getHeight() - 1;
                                g.drawLine( xx, yy, xx + owner.normalFont.stringWidth( text ), yy );
                                yy++;
                            } else {
                                yy += owner.normalFont.getHeight();
                            }
                        }
                    }
                    break;
                }
                // set up lines
                for( int i = 0 ; i < lines.length ; i++ ) {
                    String text = lines[i];
                    if ( i >= scrollIndex ) {
                        // color for selected url / link
                        g.setColor( owner.highlightColor );
                        switch( align ) {
                            case 0:
                                xx = x + 2;
                                break;
                            case 1:
                                xx = x + ((width - owner.normalFont.stringWidth( text )) / 2);
                                break;
                            case 2:
                                xx = x + width - 2 - owner.normalFont.stringWidth( text );
                                break;
                        }
                        // The selected link is drawn inverted: a highlight-coloured box around the
                        // text, with the text painted in the owner's background colour.
                        g.fillRect( xx - 1, yy + 1, owner.normalFont.stringWidth( text ) + 1, owner.normalFont.getHeight() - 1 );
                        g.setColor( owner.backgroundColor );
                        g.drawString( text, xx, TextItem.baselineY( owner.normalFont, yy ), Graphics.TOP | Graphics.LEFT );
                        yy += owner.normalFont.getHeight();
                    }
                }
                break;
            }
            case 3: {
                // Left alignment places the image at x with no 2-pixel indent, unlike text rows.
                int xx = x;
                int yy = y;
                // change alignment if needed
                switch( align ) {
                    case 1:
                        xx = x + ((width - image.getWidth()) / 2);
                        break;
                    case 2:
                        xx = x + width - image.getWidth();
                        break;
                }
                // skip the part of the image scrolled out at the top
                int scrolledOut = scrollIndex * owner.normalFont.getHeight();
                TiledImage.drawImageClipped( g, image, 0, scrolledOut, image.getWidth(), image.getHeight() - scrolledOut, xx, yy );
                break;
            }
        }
    }
}
