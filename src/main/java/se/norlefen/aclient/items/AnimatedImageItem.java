package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

/**
 * Sprite-sheet animation with an optional focus background and focus border.
 * Supports frame stepping, a scroll offset within the sheet and a slide-in animation.
 */
public class AnimatedImageItem extends Item implements Animated, Scrollable, ItemFactory, Sliding {

    /** Horizontal alignment for the sprite within the item bounds (1 = center, 2 = right, otherwise left). */
    private int alignment = 1;

    /** Sheet image. */
    private Image image = null;

    /** Number of frames. */
    private int frameCount = 1;

    /** Ticks per frame between advances. */
    private int frameDelay = 0;

    /** Border color when focused; -1 to disable. */
    private int borderColor = -1;

    /** Background fill color when focused; -1 to disable. */
    private int focusBorderColor = -1;

    /** Whether frames are layered vertically in the sheet. */
    private boolean vertical = true;

    /** Current frame index. */
    protected int frameIndex = 0;

    /** Remaining ticks before next frame advance. */
    private int frameCountdown = 0;

    /** Font metrics used for scroll row height. */
    private Font font;

    /** Current scroll offset (in rows). */
    private int scrollOffset;

    /** Number of font-height rows the image spans. */
    private int rowCount;

    /** Target Y of the slide-in animation. */
    private int bottomLimit;

    /**
     * Default constructor leaves image null, so paint and advance do nothing until an image is
     * assigned.
     */
    public AnimatedImageItem() {
        super();

        font = BaseCanvas.getInstance().plainFont;
        scrollOffset = 0;
        rowCount = 0;
        bottomLimit = 0;
    }

    /**
     * Builds an animated image item from explicit parameters.
     *
     * @param image            sprite sheet
     * @param frameCount       Number of frames
     * @param frameDelay       Ticks between frame advances
     * @param alignment        Horizontal alignment
     * @param vertical         true if frames are stacked vertically in the sheet
     * @param borderColor      Border color when focused, or -1
     * @param focusBorderColor Background color when focused, or -1
     * @param flags            Bitfield (Item.*)
     */
    public AnimatedImageItem(Image image, int frameCount, int frameDelay, int alignment, boolean vertical,
                                    int borderColor, int focusBorderColor, int flags) {

        font = BaseCanvas.getInstance().plainFont;
        scrollOffset = 0;
        rowCount = 0;
        bottomLimit = 0;

        this.image = image;
        this.frameCount = frameCount;
        this.frameDelay = frameDelay;
        this.alignment = alignment;
        this.vertical = vertical;
        this.borderColor = borderColor;
        this.focusBorderColor = focusBorderColor;
        this.flags = flags;

        // frameCount must be at least 1 here, since vertical sheets divide the sheet height by it.
        if (vertical) {
            this.height = this.image.getHeight() / frameCount;
        }
        else {
            this.height = this.image.getHeight();
        }
        // Row count rounds up only when the leftover is more than half a font row. With height 40
        // and font height 16: 40/16 = 2 rows, remainder 8 is not above 8, so 2 rows. With height
        // 42 the remainder is 10, so 3 rows.
        rowCount = height / font.getHeight();
        if (height % font.getHeight() > font.getHeight() / 2) {
            rowCount++;
        }
        frameCountdown = frameDelay;
    }

    /**
     * Builds an animated image item from a serialized descriptor.
     *
     * @param desc Elements from index 1: [Image, frameCount, frameDelay, alignment, vertical, (opt) borderColor, (opt) focusBorderColor, (opt) flags]
     */
    public AnimatedImageItem(Vector desc) {

        font = BaseCanvas.getInstance().plainFont;
        scrollOffset = 0;
        rowCount = 0;
        bottomLimit = 0;
        if (desc.elementAt(1) instanceof Image) {
            image = (Image) desc.elementAt(1);
        }
        frameCount = Integer.parseInt(desc.elementAt(2).toString());
        frameDelay = Integer.parseInt(desc.elementAt(3).toString());
        alignment = Integer.parseInt(desc.elementAt(4).toString());
        // Only the value 1 selects a vertical sheet; any other number means frames run
        // horizontally.
        vertical = Integer.parseInt(desc.elementAt(5).toString()) == 1;
        if (desc.size() > 6) {
            borderColor = Integer.parseInt(desc.elementAt(6).toString());
        }
        if (desc.size() > 7) {
            focusBorderColor = Integer.parseInt(desc.elementAt(7).toString());
        }
        if (desc.size() > 8) {
            flags = Integer.parseInt(desc.elementAt(8).toString());
        }

        if (image != null) {

            if (vertical) {
                height = (image.getHeight() / frameCount);
            }
            else {
                height = image.getHeight();
            }
            rowCount = height / font.getHeight();
            if (height % font.getHeight() > font.getHeight() / 2) {
                rowCount++;
            }
        }
        frameCountdown = frameDelay;
    }

    /** {@inheritDoc} */
    public int getType() {
        return 4;
    }

    public Item createItem(Vector desc) {
        return new AnimatedImageItem(desc);
    }

    /**
     * Renders the current frame (cropping per scroll offset), draws optional focus background and border rectangles.
     *
     * @param g   Graphics context
     */
    public void paint(Graphics g) {

        int xOffs = x;
        if (image == null) {
            return;
        }

        int scaledWidth = 0;
        int scaledHeight = 0;
        // The focus fill is drawn first so the frame and the border are painted over it.
        if (focused && focusBorderColor != -1) {
            g.setColor(focusBorderColor);
            g.fillRect(x, y, width, height);
        }
        if (vertical) {
            scaledHeight = image.getHeight() / frameCount;
            scaledWidth = image.getWidth();
        }
        else {
            scaledWidth = image.getWidth() / frameCount;
            scaledHeight = scaledWidth;
        }

        switch (alignment) {
            case 1:
                xOffs = x + width / 2 - scaledWidth / 2;
                break;
            case 2:
                xOffs = x + width - scaledWidth;
                break;
            default:
                // Left alignment (any value other than 1 or 2) adds a 2 point inset.
                xOffs += 2;
                break;
        }
        // Scrolling crops the top of the frame by whole font rows. With font height 16 and
        // scrollOffset 2, the source starts 32 pixels lower and is 32 pixels shorter.
        int yOffs = scrollOffset * font.getHeight();

        if (vertical) {
            TiledImage.drawImageClipped(g, image, 0, yOffs + scaledHeight * frameIndex, image.getWidth(), (scaledHeight - yOffs), xOffs, y + (height - scaledHeight) / 2);
        }
        else {
            TiledImage.drawImageClipped(g, image, scaledWidth * frameIndex, yOffs, scaledWidth, image.getHeight() - yOffs, xOffs, y + (height- image.getHeight()) / 2);
        }

        // The two nested rectangles give a 2 pixel border inside the item bounds.
        if (focused && borderColor != -1) {
            g.setColor(borderColor);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }

    /** {@inheritDoc} True when there’s more than one frame. */
    public boolean isAnimated() {
        return frameCount > 1;
    }

    /**
     * Advances frame countdown/frame index; returns true when a repaint is needed because frame changed.
     *
     * @return true If the visible frame advanced
     */
    public boolean advance() {

        boolean changed = false;
        if (image == null) {
            return false;
        }

        if (!isVisible()) {
            return false;
        }

        // The countdown is decremented before it is tested. With frameDelay 3 the frame changes
        // every third tick, and with frameDelay 0 or 1 it changes on every tick.
        frameCountdown--;
        if (frameCountdown <= 0) {
            frameIndex++;
            // Frames wrap back to 0 after the last one.
            if (frameIndex >= frameCount) {
                frameIndex = 0;
            }
            frameCountdown = frameDelay;
            changed = true;
        }
        return changed;
    }

    /** {@inheritDoc} */
    public boolean isScrollable() {
        return true;
    }

    /**
     * max ignores scrolling. Otherwise the scrolled-off rows are subtracted: height 48, font
     * height 16 and scrollOffset 1 give 32.
     */
    public int getHeightFor(boolean max) {
        if (max || scrollOffset == 0) {
            return height;
        }
        else {
            return height - scrollOffset * font.getHeight();
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public void resetScroll() {
        scrollOffset = 0;
    }

    public boolean scrollDown() {
        // Stops one row short of rowCount so at least one row stays visible. With rowCount 0 or 1
        // this never scrolls.
        if (scrollOffset < rowCount - 1) {
            scrollOffset++;
            return true;
        }
        return false;
    }

    public boolean scrollUp() {
        if (scrollOffset > 0) {
            scrollOffset--;
            return true;
        }
        return false;

    }

    /** {@inheritDoc} */
    public boolean isSlideStarted() {
        // A target Y of 0 or less is never treated as a started slide, and stepSlide will not move
        // it.
        return bottomLimit > 0;
    }

    /**
     * Starts the slide-in animation by recording X/Y and the target Y, setting flag 1 and clearing flag 2.
     *
     * @param ix            Start X
     * @param iy            Start Y
     * @param bottomLimit   Target Y for the animation
     */
    public void startSlide(int ix, int iy, int bottomLimit) {
        x = ix;
        y = iy;
        this.bottomLimit = bottomLimit;
        // Bit 1 marks a slide in progress and bit 2 marks it ended; isSliding needs bit 1 set and
        // bit 2 clear.
        flags |= 1;
        flags &= ~2;
    }

    /**
     * Steps the slide-in until the target Y is reached.
     *
     * @return true while still moving, or when no animation is running
     */
    public boolean stepSlide() {
        // Moves 10 points per step, clamped at the target. From y 95 toward 100 it lands on 100
        // and returns false. When idle or ended it returns true without moving.
        if (bottomLimit > 0 && ((flags & 2) == 0)) {
            int delta = 10;
            y = Math.min(y + delta, bottomLimit);
            return y < bottomLimit;
        }
        return true;
    }

    /** Ends the slide-in animation. */
    public void endSlide() {
        // Only sets the ended bit. bottomLimit is kept, so isSlideStarted stays true after the
        // slide ends.
        flags |= 2;
    }

    /**
     * True if the slide-in animation has been started and not yet ended.
     *
     * @return true If flag 1 is set and flag 2 is clear
     */
    public boolean isSliding() {
        return (flags & 3) == 1;
    }
}
