package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ResultListener;
import se.norlefen.aclient.Task;

/**
 * A scrollable list of text, link and image rows.
 */
public class ScrollList
        extends Item
        implements ScrollView, Measurable, ItemFactory {

    // the rows in this scroll list
    private ItemRow[] rows = null;
    int foregroundColor = 0x00000000;
    /**
     * -1 means the background is not filled.
     */
    int backgroundColor = -1;
    int highlightColor = 0x000000FF;
    Font normalFont;
    Font boldFont;
    Font italicFont;
    /**
     * The net number of line steps scrolled down; it sets the thumb position and reaches 0 at the
     * top.
     */
    private int scrollSteps;
    /**
     * True when the rows from firstVisible onward, less their scrolled lines, fit in the viewport.
     */
    private boolean atBottom;
    /**
     * Index of the first row painted.
     */
    private int firstVisible;
    // the selected row, if any
    int selectedIndex = -1;
    // total height in pixels of all rows when displayed at the current width
    private int contentHeight;
    // if the contentHeight exceeds the viewport height
    private boolean scrolling;
    // width in pixels of the scroll bar gadget
    private int scrollbarWidth;
    // minimum allowed width (height) of the scroll thumb
    private int minThumbHeight;
    // colors to use for drawing scroll track and thumb
    private int thumbColor;
    private int trackColor;
    // a Boolean telling if this scroll list is scrollable, irrespective
    // of whether we currently can scroll (which depends on the data and
    // the width and height at display time)
    private boolean scrollable;
    // position and height of the thumb, calculated at paint() time
    // these are used when handling touch events
    private int thumbY;
    private int thumbHeight;
    private int scrollOffset;
    // pointer drag state: 0 when not dragging, otherwise counts drag events
    private int dragMode;
    // the starting position of a pointer drag
    private int dragStartY;
    public static int sharedCount = 0;

/**
 * Construct a new ScrollList instance.
 */
    public ScrollList() {
        this.normalFont = BaseCanvas.getInstance().plainFont;
        this.boldFont = BaseCanvas.getInstance().boldFont;
        this.italicFont = BaseCanvas.getInstance().italicFont;
        firstVisible = 0;
        atBottom = false;
        scrollSteps = 0;
        selectedIndex = -1;
        contentHeight = 0;
        scrolling = false;
        scrollbarWidth = BaseCanvas.getInstance().getScrollbarWidth();
        minThumbHeight = BaseCanvas.getInstance().getThumbMinHeight();
        thumbColor = BaseCanvas.getInstance().getThumbColor();
        trackColor = BaseCanvas.getInstance().getTrackColor();
        scrollable = false;
        thumbY = 0;
        thumbHeight = 0;
        scrollOffset = 0;
        dragMode = 0;
        dragStartY = 0;
    }

/**
 * Construct a new ScrollList instance with the given content.
 *
 * @param row a vector containing the requested values; the vector must contain
 * at least nine elements
 */
    public ScrollList( Vector row ) {
        this.normalFont = BaseCanvas.getInstance().plainFont;
        this.boldFont = BaseCanvas.getInstance().boldFont;
        this.italicFont = BaseCanvas.getInstance().italicFont;
        firstVisible = 0;
        atBottom = false;
        scrollSteps = 0;
        selectedIndex = -1;
        contentHeight = 0;
        scrolling = false;
        scrollbarWidth = BaseCanvas.getInstance().getScrollbarWidth();
        minThumbHeight = BaseCanvas.getInstance().getThumbMinHeight();
        thumbColor = BaseCanvas.getInstance().getThumbColor();
        trackColor = BaseCanvas.getInstance().getTrackColor();
        scrollable = false;
        thumbY = 0;
        thumbHeight = 0;
        scrollOffset = 0;
        dragMode = 0;
        dragStartY = 0;
        // Row layout: 1 to 3 are colors, 4 to 6 are parallel type, value and alignment arrays, 7
        // is flags, 8 is a Boolean and 9 to 10 are optional colors. The value and alignment arrays
        // need at least as many entries as the type array.
        backgroundColor = Integer.parseInt( row.elementAt( 1 ).toString() );
        foregroundColor = Integer.parseInt( row.elementAt( 2 ).toString() );
        highlightColor = Integer.parseInt( row.elementAt( 3 ).toString() );
        int[] types = (int[]) row.elementAt( 4 );
        Object[] values = (Object[]) row.elementAt( 5 );
        int[] aligns = (int[]) row.elementAt( 6 );
        // set this as flags(); this sets all the attribute stuff needed for
        // alignment, shading or anything prescribed by caller
        flags = Integer.parseInt( row.elementAt( 7 ).toString() );
        scrollable = ((Boolean) row.elementAt( 8 )).booleanValue();
        if ( row.size() > 9 ) {
            trackColor = Integer.parseInt( row.elementAt( 9 ).toString() );
        }
        if ( row.size() > 10 ) {
            thumbColor = Integer.parseInt( row.elementAt( 10 ).toString() );
        }
        layoutRows( types, values, aligns );
    }

    public int getType() {
        return 15;
    }

    public Item createItem( Vector row ) {
        return new ScrollList( row );
    }

    // lays out all rows in the list at the available width
    private void layoutRows( int[] rowTypes, Object[] rowValues, int[] rowAligns ) {
        // A given width is capped at the screen width minus the scroll bar.
        int itemWidth = width == 0 ? // if caller did not specify a width ...
        BaseCanvas.screenWidth - scrollbarWidth :
        Math.min( width, BaseCanvas.screenWidth - scrollbarWidth );
        rows = new ItemRow[rowTypes.length];
        for( int i = 0 ; i < rowTypes.length ; i++ ) {
            rows[i] = new ItemRow( this, rowTypes[i], rowValues[i], rowAligns[i], i, itemWidth );
            // the first link row is selected
            if ( selectedIndex == -1 && rowTypes[i] == 2 ) {
                selectedIndex = i;
            }
        }
    }

/**
 * Adjust the size and recalculate the content height of this
 * list.
 *
 * @param w a new width, in pixels, for this list
 * @param h the new available viewport height for this list
 */
    public void setSize( int w, int h ) {
        // Returning early when the size is unchanged avoids rewrapping every row.
        if ( width == w && height == h ) {
            return;
        }
        super.setSize( w, h );
        contentHeight = 0;
        for( int i = 0 ; i < rows.length ; i++ ) {
            // contentHeight sums full row heights, ignoring any scrolled lines.
            rows[i].layoutLines( w - scrollbarWidth );
            contentHeight += rows[i].getHeight( true );
        }
        // Non-scrollable lists keep scrolling false, so paint() neither clips nor draws a scroll
        // bar.
        if ( scrollable ) {
            // now sync scroll flag and data if needed
            scrolling = (contentHeight > h);
            atBottom = fitsInViewport();
        }
    }

    public boolean isVisibleRow() {
        return scrollable;
    }

    public int getRowHeight() {
        return scrollOffset;
    }

    public void paint( Graphics g ) {
        // save clip rectangle
        int x = g.getClipX(), y = g.getClipY(), w = g.getClipWidth(), ht = g.getClipHeight();
        // adjust clip rectangle
        if ( scrolling ) {
            // clipRect intersects with the current clip; the saved clip is restored at the end.
            g.clipRect( this.x, this.y, width, this.height );
        }
        int yy = this.y;
        if ( backgroundColor != -1 ) {
            g.setColor( backgroundColor );
            g.fillRect( this.x, this.y, width, this.height );
        }
        // Rows are laid out using their unscrolled heights, so a partly scrolled first row takes
        // less room; painting stops once a row reaches the bottom.
        for( int i = firstVisible ; i < rows.length ; i++ ) {
            rows[i].paint( g, this.x, yy );
            yy += rows[i].getHeight( false );
            if ( yy >= this.y + this.height ) {
                break;
            }
        }
        if ( scrolling ) {
            g.setColor( trackColor );
            g.fillRect( this.x + width - scrollbarWidth, this.y, scrollbarWidth, this.height );
            // The size of the thumb depends on the quotient between the viewport
            // height and the total contentHeight.
            thumbHeight = (this.height * this.height) / contentHeight;
            thumbHeight = Math.max( minThumbHeight, thumbHeight );
            // calculate the scroll position in pixels and the
            // position the thumb accordingly
            int thumbY;
            // The thumb is pinned to the bottom once the remaining rows fit, even if the
            // line-based estimate falls short.
            if ( atBottom ) {
                thumbY = this.height - thumbHeight;
            } else {
                // thumbY = percentage down * viewportHeight
                thumbY = (this.height * (scrollSteps * normalFont.getHeight()) / contentHeight);
                thumbY = Math.max( 0, Math.min( thumbY, this.height - thumbHeight ) );
            }
            // Stored in screen coordinates for hit testing in handleTouch().
            this.thumbY = this.y + thumbY;
            g.setColor( thumbColor );
            g.fillRect( this.x + width - scrollbarWidth, this.y + thumbY, scrollbarWidth, thumbHeight );
        }
        if ( scrolling ) {
            // restore clip rectangle
            g.setClip( x, y, w, ht );
        }
    }

    public int getHeight() {
        return contentHeight;
    }

    public boolean isBound() {
        return canScroll( true ) ? true : super.isBound();
    }

    public boolean canScroll( boolean deep ) {
        return scrollable;
    }

    /**
     * Moves the selection up or down one link and makes that the
     * selected item. Returns true if the selection moved, false if
     * no change was made.
     */
    private boolean moveSelection( boolean down ) {
        // Only links in rows from firstVisible that end above the viewport bottom can be chosen;
        // down picks the first one after the current selection, and up picks the last one before
        // it.
        boolean selectionChanged = false;
        boolean inSelPart = false;
        int rowY = this.y;
        if ( down ) {
            // row loop
            for( int row = 0 ; row < rows.length ; row++ ) {
                if ( row >= firstVisible ) {
                    if ( row > selectedIndex ) {
                        inSelPart = true;
                    }
                    rowY += rows[row].getHeight( false );
                }
                // A row whose bottom reaches the viewport edge counts as not visible, so it is
                // never selected.
                if ( rowY >= this.y + this.height ) {
                    break;
                }
                if ( inSelPart && rows[row].type == 2 ) {
                    selectedIndex = row;
                    selectionChanged = true;
                    break;
                }
            }
        } else {
            int newInd = 0;
            for( int row = 0 ; row < rows.length ; row++ ) {
                if ( row >= firstVisible ) {
                    inSelPart = false;
                    if ( row < selectedIndex ) {
                        inSelPart = true;
                    }
                    rowY += rows[row].getHeight( false );
                }
                if ( rowY >= this.y + this.height ) {
                    break;
                }
                // should we select this row ?
                if ( inSelPart && rows[row].type == 2 ) {
                    newInd = row;
                    selectionChanged = true;
                }
            }
            // allow row with highest index to be selected
            if ( selectionChanged ) {
                selectedIndex = newInd;
            }
        }
        return selectionChanged;
    }

    private boolean fitsInViewport() {
        int rowY = 0;
        boolean fitsInViewport = true;
        // row loop
        for( int row = firstVisible ; row < rows.length ; row++ ) {
            rowY += rows[row].getHeight( false );
            // Uses > so that rows ending exactly at the bottom edge still fit.
            if ( rowY > this.height ) {
                fitsInViewport = false;
                break;
            }
        }
        return fitsInViewport;
    }

    public boolean scrollUp( boolean force ) {
        // first attempt to move selection up one row
        if ( moveSelection( false ) ) {
            return true;
        }
        boolean scrolledUp = false;
        if ( !canScroll( true ) ) {
            return scrolledUp;
        }
        // A scrollSteps of 0 means the list is already at the top.
        if ( scrollSteps != 0 ) {
            // Scrolls inside the first visible row first. Rows left behind by scrollDown keep
            // their last line scrolled to the top, so stepping back a row brings back exactly one
            // line.
            if ( !rows[firstVisible].scrollUpRow() ) {
                if ( firstVisible > 0 ) {
                    firstVisible--;
                }
            }
            if ( scrollSteps > 0 ) {
                // A link scrolled into view may become selected.
                moveSelection( false );
                scrolledUp = true;
                atBottom = fitsInViewport();
                scrollSteps--;
            }
        }
        return scrolledUp;
    }

    public boolean scrollDown( boolean force ) {
        boolean scrolledDown = false;
        // Refreshed first, since a resize or earlier scroll may have changed what fits.
        atBottom = fitsInViewport();
        if ( moveSelection( true ) ) {
            return true;
        }
        if ( !canScroll( false ) ) {
            return scrolledDown; // false
        }
        if ( !atBottom ) {
            boolean canScroll = rows[firstVisible].scrollDownRow();
            if ( !canScroll ) {
                if ( firstVisible < rows.length - 1 ) {
                    firstVisible++;
                    scrolledDown = true;
                }
            } else {
                scrolledDown = true;
            }
            if ( scrolledDown ) {
                moveSelection( true );
                atBottom = fitsInViewport();
                // One step per line moved, whether inside a row or onto the next row.
                scrollSteps++;
            }
        }
        return scrolledDown;
    }

    public boolean handleKey( int keyCode, int gameKey, ResultListener rl ) {
        boolean processed = false;
        Task task = getLink();
        switch( gameKey ) {
            // follow the selected row's link
            case Canvas.FIRE: {
                // Only a selected row with a non-empty url is followed; the task's args vector is
                // cleared in place and given just the url.
                if ( (task != null) && (selectedIndex != -1) && (rows[selectedIndex].url != null) && (!"".equals( rows[selectedIndex].url )) ) {
                    Vector args = task.args;
                    args.removeAllElements();
                    args.addElement( rows[selectedIndex].url );
                    rl.deliver( 0, task );
                    processed = true;
                }
                break;
            }
        }
        return processed;
    }

    public boolean handleTouch( int x, int y, int type, ResultListener rl ) {
        boolean onScrollbar = false;
        boolean newSelected = false;
        // when the user takes her finger off the screen, we lose
        // track of our drag motion (type 1 is a drag)
        if ( type != 1 ) {
            dragMode = 0;
            dragStartY = 0;
        }
        if ( scrolling && this.focused ) {
            if ( dragMode == 0 ) {
                // A touch in the scroll bar column: a press on the thumb also starts a drag, and
                // every press steps one line toward the touch.
                if ( (x >= this.x + width - scrollbarWidth) && x <= this.x + width ) {
                    if ( (y >= thumbY) && y <= thumbY + thumbHeight ) {
                        dragMode = 1;
                        dragStartY = y;
                    }
                    if ( y < thumbY + (thumbHeight / 2) ) {
                        // press track above the middle of the thumb, or above the thumb
                        newSelected = scrollUp( false );
                    } else {
                        newSelected = scrollDown( false );
                    }
                    onScrollbar = true;
                }
            } else {
                // While dragging, only every fourth event scrolls, and the direction is taken from
                // the start point, not from the previous event.
                if ( (type == 1) && ((dragMode % 4) == 0) ) {
                    if ( y < dragStartY ) {
                        newSelected = scrollUp( true );
                    } else {
                        newSelected = scrollDown( true );
                    }
                }
                onScrollbar = true;
                dragMode++;
            }
        }
        // Scroll bar touches are always consumed, even when nothing moved.
        if ( onScrollbar ) {
            setSelected( newSelected );
            return true;
        }
        // only a press selects or follows a row
        if ( type != 0 ) {
            return false;
        }
        int yy = this.y;
        boolean processed = false;
        for( int i = firstVisible ; i < rows.length ; i++ ) {
            ItemRow row = rows[i];
            int rh = row.getHeight( false );
            if ( y >= yy && y <= yy + rh ) {
                if ( row.type == 2 ) {
                    // Tapping the selected link acts like FIRE; tapping another link only selects
                    // it.
                    if ( i == selectedIndex ) {
                        int key = BaseCanvas.getInstance().getKeyCode( Canvas.FIRE );
                        processed = handleKey( key, Canvas.FIRE, rl );
                        if ( processed ) {
                            newSelected = isSelected();
                        }
                    } else {
                        selectedIndex = i;
                        newSelected = true;
                        processed = true;
                    }
                }
            }
            yy += rh;
            if ( yy >= this.y + this.height ) {
                break;
            }
        }
        if ( processed ) {
            setSelected( newSelected );
        }
        return processed;
    }
}
