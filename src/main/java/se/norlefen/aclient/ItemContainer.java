package se.norlefen.aclient;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.ItemProvider;
import se.norlefen.aclient.items.Layoutable;
import se.norlefen.aclient.items.Selectable;
import se.norlefen.aclient.items.Scrollable;
import se.norlefen.aclient.items.ScrollView;
import se.norlefen.aclient.items.Sliding;
import se.norlefen.aclient.items.Measurable;

/**
 * A simple item holder class. Holds viewable and selectable items.
 * Scrollable and typically hands over keys to a contained item if it accepts it.
 *
 */
public class ItemContainer extends Item implements Runnable, ScrollView, Measurable, ItemProvider {
	protected Item[] items;
	protected int bgColor = -1;
	protected int maxHeight, minHeight, contentHeight;
	protected int thumbY;
	protected int thumbHeight;
	protected int focusMargin = 20;
	protected int borderColor = -1;
	protected int padding = 0;
	protected int dragCount = 0;
	protected int dragY = 0;
	protected Slot focusState = null;
	protected int focusIndex = -1;
	protected int topIndex = 0;
	protected boolean laying = false;
	protected boolean overflow = false;
	protected boolean scrollable = true;
	protected boolean atEnd = false;
	protected boolean collapsed = false;

	//-- UI items
	protected int scrollbarWidth = BaseCanvas.getInstance().getScrollbarWidth();
	protected int thumbMinHeight = BaseCanvas.getInstance().getThumbMinHeight();
	protected int thumbColor = BaseCanvas.getInstance().getThumbColor();
	protected int trackColor = BaseCanvas.getInstance().getTrackColor();
	protected int layoutFlags = Graphics.TOP | Graphics.LEFT;

	// 0x0001 = always scrollable
	//0x0002 = focusLoops
	//0x0004 = vertically centered
	//0x0008 = vertical centering currently applied
	private int stateFlags;

	private Sliding slidingItem;
	private Thread slideThread;

	// Image alignment: 0 = left/top, 2 = right/bottom, otherwise centered
	private Image leftImage = null;
	private int leftAlign = 1;
	private int topAlign = 1;
	private Image rightImage = null;
	private int rightAlign = 1;
	private int rightVAlign = 1;

	/**
	 * Default constructor.
	 */
	public ItemContainer() {
	}

	/**
	 * Instantiates a new item container.
	 *
	 * @param aCollapsed sets this container to be collapsible, i.e. subject to the visible row layout
	 */
	public ItemContainer(boolean aCollapsed) {
		collapsed = aCollapsed;
	}

	/**
	 * Instantiates a new item container.
	 *
	 * @param layoutFlags       sets the container horizontal and vertical layout
	 * @param aBorderColor sets the container border color
	 * @param aPadding     sets the childen padding
	 */
	public ItemContainer(int layoutFlags, int aBorderColor, int aPadding) {
		this.layoutFlags = layoutFlags;
		borderColor = aBorderColor;
		padding = aPadding;
	}

	/**
	 * Instantiates a new item container.
	 *
	 * @param aBGColor                 sets the container background color
	 * @param aScrollbarWidth          sets the container scroll bar width
	 * @param aThumbMinHeight          sets the container scroll bar thumb height
	 * @param aTrackColor              sets the container track color
	 * @param aThumbColor              sets the container thumb color
	 */

	public ItemContainer(int aBGColor, int aScrollbarWidth, int aThumbMinHeight, int aTrackColor, int aThumbColor) {
		bgColor = aBGColor;
		scrollbarWidth = aScrollbarWidth;
		thumbMinHeight = aThumbMinHeight;
		trackColor = aTrackColor;
		thumbColor = aThumbColor;
	}

	/**
	 * Instantiates a new item container.
	 *
	 * @param aBGColor                 sets the container background color
	 * @param aScrollbarWidth          sets the container scroll bar width
	 * @param aThumbMinHeight          sets the container scroll bar thumb height
	 * @param aTrackColor              sets the container track color
	 * @param aThumbColor              sets the container thumb color
	 * @param layoutFlags       sets the container horizontal and vertical layout
	 * @param aBorderColor sets the container border color
	 * @param aPadding     sets the childen padding
	 */
	public ItemContainer(
			int aBGColor,
			int aScrollbarWidth,
			int aThumbMinHeight,
			int aTrackColor,
			int aThumbColor,
			int layoutFlags,
			int aBorderColor,
			int aPadding) {
		bgColor = aBGColor;
		scrollbarWidth = aScrollbarWidth;
		thumbMinHeight = aThumbMinHeight;
		trackColor = aTrackColor;
		thumbColor = aThumbColor;
		this.layoutFlags = layoutFlags;
		borderColor = aBorderColor;
		padding = aPadding;
	}

	/**
	 * Sets the padding width.
	 */
	public void setPadding(int aPadding) {
		padding = aPadding;
	}

	/**
	 * Gets the padding width.
	 */
	public int getPadding() {
		return padding;
	}

	/**
	 * Sets the container colors.
	 *
	 * @param aBGColor                 sets the container background color
	 * @param aTrackColor              sets the container track color
	 * @param aThumbColor              sets the container thumb color
	 */
	public void setColors(int aBGColor, int aTrackColor, int aThumbColor) {
		bgColor = aBGColor;
		trackColor = aTrackColor;
		thumbColor = aThumbColor;
	}

	/**
	 * Sets container state flags.
	 * @param flags is a bitmask where 0x0001 = scroll always and 0x0004 = center all (vertically)
	 */
	public void setFlags(int flags) {
		stateFlags = flags;
	}
	
	/**
	 * Computes height.
	 *
	 * @return the int
	 */
	public int computeHeight() {
		// Requires items to be set. This only ever turns overflow on; callers clear it first.
		int total = 0;
		int n = items.length;

		for (int j = 0; j < n; j++) {
			total = total + items[j].getHeight();
		}

		if (total > (height - (padding*2)) && scrollable && !overflow) {
			overflow = true;
		}

		return total;
	}

	/**
	 * Collect all items in the tree into the supplied list.
	 *
	 * @param tree is the list that will be filled
	 */
	public void collectItems(Vector tree) {
		// Adds this container's slot before those of nested containers, depth-first; leaf items
		// add nothing.
		tree.addElement(focusState);

		for (int j = 0; j < items.length; j++) {
			Item item = items[j];

			if (item instanceof ItemContainer) {
				((ItemContainer) item).collectItems(tree);
			}
		}
	}

	/**
	 * Gets the items.
	 *
	 * @param flat flag which when true returns the flat item list without containers nor holders
	 *
	 * @return the items
	 */
	public Item[] getItems(boolean flat) {

		// Without flat the internal array itself is returned, so changes to it show in this
		// container.
		Item[] ret = items;
		if (flat) {
			Vector result = new Vector();

			for (int j = 0; j < items.length; j++) {
				Item item = items[j];

				// Any ItemProvider is expanded recursively, so only leaves appear in the flat
				// list.
				if (item instanceof ItemProvider) {
					Item[] cs = ((ItemProvider) item).getItems(true);

					for (int k = 0; k < cs.length; k++)
						result.addElement(cs[k]);
				} else {
					//Do not recursevly fetch from non-containers
					result.addElement(item);
				}
			}

			ret = BaseCanvas.toItemArray(result);
		}

		return ret;
	}

	/**
	 * Sets the items.
	 *
	 * @param newItems
	 *            the new items
	 * @param sel
	 *            the object to be reselected
	 */
	public void setItems(Item[] newItems, Slot sel) {
		focusState = sel;

		// A focusId of 0 means no saved focus, so the first bound item is focused.
		if (sel != null && sel.focusId != 0) {
			layoutItems(newItems, sel.focusId);
		} else {
			layoutItems(newItems, -2);
		}
	}


	/**
	 * Sort and focus the items according to the supplied index or index hierarchy.
	 *
	 * @param newItems is the item array
	 * @param indexPath the index path at which to focus
	 */
	public void layoutItems(Item[] newItems, int indexPath) {
		// Auto indices start below every negative index already present and below the reserved ids
		// -1 to -4, then fall by one per item. Example: indices 0, -7, 3 give autoIndex -8, so the
		// item at position 0 becomes -8 and the counter ends at -11.
		int autoIndex = -5;

		if (focusState == null) {
			focusState = new Slot(this);

			// With no saved slot there is nothing to keep, so -4 (keep focus and top) falls back
			// to -2, the first bound item.
			if (indexPath == -4)
				indexPath = -2;
		}

		// paint draws nothing while this flag is set, so a partly replaced item array is never
		// drawn.
		laying = true;
		// Only -4 keeps focusIndex and topIndex; any other path restarts them. Scroll flags are
		// cleared either way.
		reset(indexPath != -4, false);

		items = newItems;
		for (int j = 0; j < newItems.length; j++) {
			Item item = newItems[j];

			if (item.getIndex() < 0)
				autoIndex = Math.min(autoIndex, item.getIndex() - 1);
		}

		// 0x0008 is recomputed from the 0x0004 request on every layout and cleared again below if
		// any child is a visible row.
		if ((stateFlags & 0x0004) == 0) {
			stateFlags &= ~0x0008;
		} else {
			stateFlags |= 0x0008;
		}

		slidingItem = null;
		for (int j = 0; j < newItems.length; j++) {
			Item item = newItems[j];

			//-- Assign auto index if zero
			if (item.getIndex() == 0)
				item.setIndex(autoIndex);

			// A child that scrolls itself takes over scrolling: this container cannot overflow for
			// this layout, and drops overflow already set when the child can scroll.
			if (item instanceof ScrollView) {
				//Disable scrolling totally
				scrollable = false;

				if (((ScrollView) item).canScroll(true)) {
					overflow = false;
				}
			}

			// Only the last Sliding child in the array decides slidingItem; a later non-sliding
			// one clears it.
			if (item instanceof Sliding) {
				if (((Sliding) item).isSliding()) {
					slidingItem = (Sliding) item;
				} else {
					slidingItem = null;
				}
			}

			//-- Never vertically center if we have rows that fill
			if (item instanceof Measurable && ((Measurable) item).isVisibleRow()) {
				stateFlags &= ~0x0008;
			}

			autoIndex--;
		}

		// At most one slide thread runs at a time; a live thread picks up the new slidingItem
		// through the shared field.
		if (slidingItem != null && (slideThread == null || !slideThread.isAlive())) {
			slideThread = new Thread(this);
			slideThread.start();
		}

		//--- Switch for collapsible containers
		contentHeight = computeHeight();
		// A container that is not collapsed takes its content height, so it does not overflow on
		// its own.
		if (!collapsed) {
			height = contentHeight;
			overflow = false;
		}

		// Bottom or centered containers shrink to content plus padding within maxHeight, but not
		// below minHeight. Example: maxHeight 300, content 100, padding 5 give height 110, placed
		// at y 190 for BOTTOM or shifted down by 95 for VCENTER.
		if ((layoutFlags & (Graphics.BOTTOM | Graphics.VCENTER)) != 0) {
			height = Math.min(maxHeight, contentHeight + (padding*2));
			if (minHeight > 0) {
				height = Math.max(minHeight, height);
			}

			//-- Set properly positioned expanded height
			if ((layoutFlags & Graphics.BOTTOM) != 0) {
				setPosition(x, maxHeight - height);
			} else {
				setPosition(x, y + ((maxHeight - height) / 2));
			}

			overflow = false;
			if (contentHeight > (height - (padding*2)) && scrollable) {
				overflow = true;
			}
		}

		if (indexPath != -4) {
			focusById(indexPath);

			// The saved top item is restored only when the requested focus is the saved one; an
			// unknown topId falls back to 0.
			if (focusState != null && focusState.focusId == indexPath && focusState.topId != 0)
				topIndex = Math.max(0, indexOfId(focusState.topId));

			//-- Reset scroll for all non-top items
			for (int j = topIndex + 1; j < newItems.length; j++) {
				Item item = newItems[j];

				if (item instanceof Scrollable) {
					((Scrollable) item).resetScroll();
				}
			}
		}

		laying = false;
	}
	
	/**
	 * Index of id.
	 *
	 * @param id
	 *            the id
	 *
	 * @return the index
	 */
	private int indexOfId(int id) {
		int idx = -1;

		for (int k = 0; k < items.length; k++) {
			if (items[k].getIndex() == id) {
				idx = k;

				break;
			}
		}

		return idx;
	}

	/**
	 * Sets the minimum height for expanding rows.
	 * @param aHeight
	 *            the a height
	 *
	 */
	public void setMinHeight(int aHeight) {
		minHeight = aHeight;
	}

	/**
	 * Gets the row height.
	 *
	 * @return the row height
	 */
	public int getRowHeight() {
		return minHeight;
	}

	/**
	 * Overridden to set max height and digest children.
	 *
	 * @param w
	 *            is the item width
	 * @param h
	 *            is the item height
	 */
	public void setSize(int w, int h) {
		super.setSize(w, h);
		// This height also caps child heights here and the expanded height in layoutItems.
		// Example: contentHeight 500, h 400, padding 10 turn overflow on when scrollable.
		maxHeight = h;

		//-- Re-measure content
		overflow = false;
		if (contentHeight > (h - (padding*2)) && scrollable) {
			overflow = true;
		}
	}
	
	/**
	 * Checks if is visible row.
	 *
	 * @return true, if is visible row
	 */
	public boolean isVisibleRow() {
		return collapsed;
	}

	/**
	 * Sets the collapsed.
	 *
	 * @param aCollapsed
	 *            whether <code>this</code> keeps its own height instead of taking the height
	 *            of its content.
	 */
	public void setCollapsed(boolean aCollapsed) {
		collapsed = aCollapsed;
	}

	/**
	 * Relayout children.
	 *
	 * @param w the width
	 * @param h the height
	 */
	protected void layoutChildren(int w, int h) {
		int rows = 0;

		if (items == null)
			return;

		// Height left for visible rows after fixed items, split evenly among the rows, each row
		// getting at least its own row height. Example: h 200, padding 10, fixed items 30 and 50
		// leave 100; two rows get 50 each, or 60 for a row whose row height is 60.
		int rh = h - (padding*2);
		for (int k = 0; k < items.length; k++) {
			Item item = items[k];

			if (item instanceof Measurable && ((Measurable) item).isVisibleRow()) {
				rows++;
			} else {
				// A failing child setSize is ignored; its current height still counts.
				try {
					item.setSize(w,Math.min(maxHeight, item.getHeight()));
				} catch (Exception e) {
				}
				rh -= item.getHeight();
			}
		}

		if (rows > 0) {
			rh /= rows;

			for (int k = 0; k < items.length; k++) {
				Item item = items[k];

				if (item instanceof Measurable && ((Measurable) item).isVisibleRow()) {
					try {
						item.setSize(w,Math.max(rh, ((Measurable) item).getRowHeight() ));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Gets the width that is left for the items.
	 *
	 * @return the width less the scrollbar and the border area
	 */
	public int getContentWidth() {
		// Recompute actual width if scrolling is enabled
		int aw = width;

		// Scrollbar room is reserved only while the bar is drawn (overflow and focused), or always
		// when flag 0x0001 is set on a scrollable container.
		if ((overflow && focused) || (scrollable && (stateFlags & 0x0001) != 0)) {
			aw -= scrollbarWidth;
		}

		//Align area with potential border area
		aw -= padding*2;
		return aw;
	}

	/**
	 * Overridden paint.
	 *
	 *
	 * @param g
	 *            the g
	 */
	public void paint(Graphics g) {
		if (items == null) {
			return;
		}

		if (laying) {
			return;
		}

		// The clip is saved here and restored on every exit that follows.
		boolean clipping = overflow;
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		if (clipping) {
			g.clipRect(x, y, width, height);
		}

		int aw = getContentWidth();

		// The border is the full rectangle in borderColor with the background inset by padding; a
		// background of -1 (0xffffffff) draws no background, and equal border and background
		// colors draw no border.
		if (borderColor != bgColor) {
			g.setColor(borderColor);
			g.fillRect(x, y, width, height);

			if (bgColor != 0xffffffff) {
				g.setColor(bgColor);
				g.fillRect(x+padding, y+padding, width-(padding*2), height-(padding*2));
			}
		} else if (bgColor != 0xffffffff) {
			g.setColor(bgColor);
			g.fillRect(x, y, width, height);
		}

		if (leftImage != null) {
			int imx = 0;

			switch (leftAlign) {
			case 0:
				imx = x;

				break;

			case 2:
				imx = x + width - leftImage.getWidth();

				break;

			default:
				imx = x + ((width - leftImage.getWidth()) / 2);
			}

			int imy = 0;

			switch (topAlign) {
			case 0:
				imy = y;

				break;

			case 2:
				imy = y + height - leftImage.getHeight();

				break;

			default:
				imy = y + ((height - leftImage.getHeight()) / 2);
			}

			g.drawImage(leftImage, imx, imy, Graphics.TOP | Graphics.LEFT);
		}

		if (rightImage != null) {
			int imx = 0;

			switch (rightAlign) {
			case 0:
				imx = x;

				break;

			case 2:
				imx = x + width - rightImage.getWidth();

				break;

			default:
				imx = x + ((width - rightImage.getWidth()) / 2);
			}

			int imy = 0;

			switch (rightVAlign) {
			case 0:
				imy = y;

				break;

			case 2:
				imy = y + height - rightImage.getHeight();

				break;

			default:
				imy = y + ((height - rightImage.getHeight()) / 2);
			}

			g.drawImage(rightImage, imx, imy, Graphics.TOP | Graphics.LEFT);
		}
		if (items.length == 0) {
			if (clipping) {
				g.setClip(cx, cy, cw, ch);
			}
			return;
		}
		layoutChildren(aw, height);

		// Compute to-be scroll distance
		int scrollPos = 0;

		// Scroll offset is the height of items above the top one plus the part of the top item
		// scrolled out of view. Example: items of 40 and 60 above, and a top item 100 high showing
		// 70, give 130.
		for (int k = 0; k <= topIndex; k++) {
			Item item = items[k];

			if (k == topIndex) {
				if (item instanceof Scrollable) {
					scrollPos += (item.getHeight() - ((Scrollable) item).getHeightFor(false));
				}
			} else {
				scrollPos += item.getHeight();
			}
		}

		// py is relative to y and starts inside the padding.
		int maxY = (y + height) - padding*2;
		int py = padding;

		//Vertically center all elements if flag is set
		if (!overflow && (stateFlags & 0x0008) != 0)
			py = (height - contentHeight) / 2;

		for (int k = topIndex; k < items.length; k++) {
			Item item = items[k];
			boolean paintable = true;

			int rh = 0;

			if (item instanceof Scrollable)
				rh = ((Scrollable) item).getHeightFor(false);
			else {
				rh = item.getHeight();
			}

			// Once the sliding item has reached above maxHeight - focusMargin its slide ends and
			// it is painted in place; before that it is skipped here and drawn last, above the
			// other items.
			if (item == slidingItem) {
				if (py < (maxHeight - focusMargin)) {
					slidingItem.endSlide();
					slidingItem = null;
				} else {
					if (!slidingItem.isSlideStarted()) {
						slidingItem.startSlide(x + padding, y + padding, y + py);
					}
					paintable = false; //-- The sliding item is painted separately below
				}
			}

			if (paintable) {
				// Child flag 0x10000 centers the item horizontally in the full width.
				if ((item.getFlags() & 0x10000) == 0) {
					item.setPosition(x + padding, y + py);
				} else {
					item.setPosition(x + ((width - item.getWidth()) / 2), y + py);
				}

				// A failing child paint is ignored so the rest still draws.
				try {
					item.paint(g);
				} catch (Exception ex) {
				}
			}
			py += rh;

			// Painting stops past the bottom edge, but goes on while a sliding item has not yet
			// been given its start position.
			if ((py < maxY) || (slidingItem != null && !slidingItem.isSlideStarted())) {
				continue;
			} else {
				break;
			}
		}

		if (slidingItem != null) {
				((Item) slidingItem).paint(g);
		}

		//-- Paint track and thumb
		if (overflow && focused) {
			g.setColor(trackColor);
			g.fillRect(x + width - scrollbarWidth, y, scrollbarWidth, height);
			// Thumb size is the visible share of the content, at least thumbMinHeight. Example:
			// height 200, content 800 give 50; scrollPos 400 puts it at 100, clamped between
			// padding and the track bottom. thumbY is kept for touch hit tests.
			thumbHeight = (height * height) / contentHeight;
			thumbHeight = Math.max(thumbMinHeight, thumbHeight);

			int ty = 0;

			// atEnd pins the thumb to the bottom.
			if (atEnd) {
				ty = height - thumbHeight;
			} else {
				ty = (height * scrollPos) / contentHeight;
				ty = Math.max(padding, Math.min(ty, height - thumbHeight));
			}

			thumbY = y + ty;
			g.setColor(thumbColor);
			g.fillRect(x + width - scrollbarWidth, y + ty, scrollbarWidth, thumbHeight);
		}

		if (clipping) {
			g.setClip(cx, cy, cw, ch);
		}
	}

	/**
	 * Checks if is bound.
	 *
	 * @return true, if is bound
	 */
	public boolean isBound() {
		// A container is focusable if any child is, or if it overflows, so it can take focus for
		// scrolling with no bound child.
		boolean bound = false;

		if (items == null)
			return false;

		for (int k = 0; k < items.length; k++) {
			if (items[k].isBound()) {
				bound = true;

				break;
			}
		}

		if (!bound) {
			bound = overflow;
		}

		return bound;
	}

	/**
	 * Checks if current element can scroll.
	 *
	 * @param deep
	 *            query recursively?
	 *
	 * @return true, if should scroll
	 */
	public boolean canScroll(boolean deep) {
		//Fast check for complete overflow
		boolean scrollable = false;

		// The local scrollable shadows the field of that name; the field is not read here.
		// Overflow alone answers true; otherwise deep asks each ScrollView child.
		if (overflow) {
			return true;
		}

		if (!deep) {
			return scrollable;
		}

		for (int j = 0; j < items.length; j++) {
			Item item = items[j];

			if (item instanceof ScrollView) {
				if (((ScrollView) item).canScroll(deep)) {
					scrollable = true;

					break;
				}
			}
		}

		return scrollable;
	}

	/**
	 * Moves the focus up as far as possible, delegating to a focused nested container.
	 */
	public boolean focusPrevious() {
		boolean up = false;

		// A focused nested container moves its own focus; this level moves only when the focused
		// child is not a container.
		if (focusIndex >= 0 && focusIndex < items.length && (items[focusIndex] instanceof ItemContainer)) {
			up = ((ItemContainer) items[focusIndex]).focusPrevious();
		} else {
			//In loop, attempt to focus first bindable item
			if ((stateFlags & 0x0002) != 0) {
				// In loop mode focus stops at the first bound item, since stepping beyond it would
				// wrap to the last one. The result reflects only the first step.
				int tp = items.length - 1;

				for (int j = 0; j < items.length; j++) {
					if (items[j].isBound()) {
						tp = j;

						break;
					}
				}

				if (focusIndex > tp) {
					up = scrollUp(false);

					while (focusIndex > tp && scrollUp(false)) {
						//try to become first element
					}
				}
			} else {
				up = scrollUp(false);

				while (scrollUp(false)) {
					//try to become first element
				}
			}
		}

		return up;
	}
	
	/**
	 * Moves the focus down as far as possible, delegating to a focused nested container.
	 */
	public boolean focusNext() {
		boolean down = false;

		if (focusIndex >= 0 && focusIndex < items.length && (items[focusIndex] instanceof ItemContainer)) {
			down = ((ItemContainer) items[focusIndex]).focusNext();
		} else {
			//In loop, attempt to focus last bindable item
			if ((stateFlags & 0x0002) != 0) {
				int tp = items.length - 1;

				// Index 0 is never checked, so with no bound item from 1 on the target stays at
				// the last index.
				for (int j = items.length - 1; j > 0; j--) {
					if (items[j].isBound()) {
						tp = j;

						break;
					}
				}

				// Stops at the last bound item because stepping past it wraps focus to the first.
				if (focusIndex < tp) {
					down = scrollDown(false);

					while (focusIndex < tp && scrollDown(false)) {
						//try to become last element
					}
				}
			} else {
				down = scrollDown(false);

				while (scrollDown(false)) {
					//try to become last element
				}
			}
		}

		return down;
	}

	// True when the first item is on top and not scrolled within itself
	private boolean isAtTop() {
		boolean atTop = (topIndex == 0);
		if (atTop && items[topIndex] instanceof Scrollable) {
			// Equal heights with and without scroll mean the top item is not scrolled within
			// itself.
			atTop = ((Scrollable) items[topIndex]).getHeightFor(true) == ((Scrollable) items[topIndex]).getHeightFor(false);
		}
		return atTop;
	}

	// True when all items from the top item on fit into the visible area
	private boolean fitsInView() {
		boolean fits = true;
		int th = 0;
		for (int k = topIndex; k < items.length; k++) {
			if (items[k] instanceof Scrollable) {
				th += ((Scrollable) items[k]).getHeightFor(false);
			} else {
				th += items[k].getHeight();
			}
			// Compared against the inner height, height minus twice the padding.
			if (th > (height - padding*2)) {
				fits = false;
				break;
			}
		}
		return fits;
	}
	
	// Last visible bindable item above the focused one, or -1
	private int findPrevFocus() {
		int tp = -1;

		if (focusIndex <= 0)
			return tp;

		int prh, rh = 0;
		boolean atTop = isAtTop();
		for (int k = topIndex; k < focusIndex; k++) {
			prh = rh;

			if (items[k] instanceof Scrollable) {
				rh += ((Scrollable) items[k]).getHeightFor(false);
			} else {
				rh += items[k].getHeight();
			}

			// Unless at the very top, an item qualifies only if its top edge is at least
			// focusMargin below the container top. Example: focusMargin 20 and items 15 and 30
			// high: the items starting at 0 and 15 are skipped, one starting at 45 qualifies.
			if ((atTop || (prh >= focusMargin)) && items[k].isBound()) {
				tp = k;
			}
		}

		return tp;
	}

	// First visible bindable item below the focused one, or -1
	private int findNextFocus() {
		int tp = -1;

		if (focusIndex >= items.length - 1)
			return tp;

		int rh = 0;

		for (int k = topIndex; k < items.length; k++) {
			if (items[k] instanceof Scrollable) {
				rh += ((Scrollable) items[k]).getHeightFor(false);
			} else {
				rh += items[k].getHeight();
			}

			// An item is a target only if its bottom ends more than focusMargin above the inner
			// bottom, or when already at the end; the search stops at the first item past that
			// line.
			if (atEnd || rh < (height - (padding * 2) - focusMargin)) {
				if (k > focusIndex && items[k].isBound()) {
					tp = k;

					break;
				}
			} else {
				break;
			}
		}

		return tp;
	}
	
	/**
	 * Scroll up.
	 *
	 * @param force force scrolling. When true always scroll regardless if it actually can scroll either in nested or current item.
	 *
	 * @return true if a scroll was performed, false if it was not possible at all to scroll
	 */
	public boolean scrollUp(boolean force) {
		boolean scrolled = false;
		boolean retext = false;
		int tp = -1;

		//-- The focused child has the priority when offered a chance to scroll
		//-- If accepted do so, otherwise hand over focus to previous item in row
		if (focusIndex >= 0 && focusIndex < items.length) {
			Item item = items[focusIndex];

			if (item instanceof ScrollView && ((ScrollView) item).scrollUp(force))
				return true;

			tp = findPrevFocus();

			if (tp >= 0) {
				setFocus(items[tp]);

				return true;
			}
		}

		//-- Let the top item scroll its own rows
		Item item = items[topIndex];

		if (item instanceof Scrollable && ((Scrollable) item).getRowCount() > 1) {
			// A top item that is not scrollable is reset instead, unless forced.
			if (force || ((Scrollable) item).isScrollable()) {
				if (((Scrollable) item).scrollUp()) {
					scrolled = true;
				}
			} else {
				((Scrollable) item).resetScroll();
			}
		}

		if (!scrolled && topIndex > 0) {
			topIndex--;
			// topId is saved so the top row survives relayout and refocus.
			focusState.topId = items[topIndex].getIndex();
			scrolled = true;
		}

		if (scrolled) {
			//Scroll to previous focusable element
			if (focusIndex >= 0) {
				tp = findPrevFocus();

				if (tp >= 0) {
					setFocus(items[tp]);
				}
			}

			atEnd = fitsInView();

			retext = true;
		} else if ((stateFlags & 0x0002) != 0) { // Loopable?
			focusById(-3);
			retext = true;
		}

		return retext;
	}

	/**
	 * Scroll down.
	 *
	 * @param force force scrolling. When true always scroll regardless if it actually can scroll either in nested or current item.
	 *
	 * @return true if a scroll was performed, false if it was not possible at all to scroll
	 */
	public boolean scrollDown(boolean force) {
		boolean scrolled = false;
		boolean retext = false;
		int tp = -1;

		// atEnd is taken before any step, so the end check below uses the view as it was before
		// this key.
		atEnd = fitsInView();

		//-- The focused child has the priority when offered a chance to scroll
		//-- If accepted do so, otherwise hand over focus to next item in row
		if (focusIndex >= 0 && focusIndex < items.length) {
			Item item = items[focusIndex];

			if (item instanceof ScrollView && ((ScrollView) item).scrollDown(force))
				return true;

			tp = findNextFocus();

			if (tp >= 0) {
				setFocus(items[tp]);

				return true;
			}
		}

		// At the end the view does not move further; loop mode wraps focus to the first bound
		// item.
		if (atEnd) {
			if ((stateFlags & 0x0002) != 0) { //Loopable?
				focusById(-2);
				scrolled = true;
			}

			return scrolled;
		}

		//-- Let the top item scroll its own rows
		Item item = items[topIndex];

		if (item instanceof Scrollable && ((Scrollable) item).getRowCount() > 1) {
			if (force || ((Scrollable) item).isScrollable()) {
				if (((Scrollable) item).scrollDown()) {
					scrolled = true;
				}
			} else {
				((Scrollable) item).resetScroll();
			}
		}

		if (!scrolled && topIndex < (items.length - 1)) {
			topIndex++;
			focusState.topId = items[topIndex].getIndex();
			scrolled = true;
		}

		if (scrolled) {
			//Scroll to next focusable element
			if (focusIndex >= 0) {
				tp = findNextFocus();

				if (tp >= 0) {
					setFocus(items[tp]);
				}
			}

			retext = true;

			atEnd = fitsInView();
		}

		return retext;
	}

	/**
	 * Focuses or unfocuses current node
	 */
	public void setFocused(boolean focus) {
		if (items == null)
			return;

		// Focusing restores focus, top item and, when above 0, the Layoutable selection from the
		// slot; unfocusing writes them back.
		if (focus) {
			if (focusState != null) {
				if (focusState.focusId != 0)
					activate(focus, focusState.focusId);
				else {
					activate(focus, -2);
				}

				if (focusState.topId != 0) {
					int index = indexOfId(focusState.topId);

					if (index >= 0)
						topIndex = index;
				}

				if (focusState.selectedIndex > 0 && focusIndex >= 0 && focusIndex < items.length && items[focusIndex] instanceof Layoutable) {
					((Layoutable) items[focusIndex]).setSelectedIndex(focusState.selectedIndex);
				}
			} else
				activate(focus, -2);
		} else {
			// Requires focusState, which layoutItems creates when missing.
			if (focusIndex >= 0 && focusIndex < items.length) {
				focusState.focusId = items[focusIndex].getIndex();

				if (items[focusIndex] instanceof Layoutable) {
					focusState.selectedIndex = ((Layoutable) items[focusIndex]).getSelectedIndex();
				}
			}

			if (topIndex >= 0 && topIndex < items.length) {
				focusState.topId = items[topIndex].getIndex();
			}

			// -1 leaves no child focused.
			activate(focus, -1);
		}
	}

	/**
	 * Sets the focused state. Changes focus
	 *
	 * @param focus
	 *            the focused
	 * @param id
	 *            the id to focus and show
	 */
	public void activate(boolean focus, int id) {
		// Id -1 unfocuses every child, -2 and -3 focus the first or last bound item.
		super.setFocused(focus);
		focusById(id);
	}

	/**
	 * Gets the current item.
	 *
	 * @param deep
	 *            return nested-deepest item?
	 *
	 * @return the item
	 */
	public Item getItem(boolean deep) {
		if (focusIndex >= 0 && focusIndex < items.length) {
			if (!deep)
				return items[focusIndex];
			else {
				Item item = items[focusIndex];

				if (item instanceof ItemProvider) {
					item = ((ItemProvider) item).getItem(deep);
				}

				return item;
			}
		} else {
			return null;
		}
	}

	/**
	 * Gets the link of selected item.
	 *
	 * @return the link
	 */
	public Task getLink() {
		if (link != null)
			return link;
		else {
			Item item = getItem(true);

			return item != null ? item.getLink() : null;
		}
	}

	/**
	 * Sets the specific item focus.
	 *
	 * @param target
	 *            the item to focus
	 */
	public void setFocus(Item target) {
		int rindex = -1;

		if (focusIndex >= 0 && focusIndex < items.length) {
			Item item = items[focusIndex];

			// The selection index moves from the old focused Layoutable to the new one, so the
			// selected column stays when focus moves between rows; with no such item the saved
			// index is used.
			if (item instanceof Layoutable) {
				rindex = ((Layoutable) item).getSelectedIndex();
			}

			item.setFocused(false);
		}

		if (target != null) {
			// focusIndex becomes -1 if the target is not a direct child.
			focusIndex = indexOfId(target.getIndex());
			focusState.focusId = target.getIndex();

			if (target instanceof Layoutable) {
				if (rindex >= 0)
					focusState.selectedIndex = rindex;
				else {
					rindex = focusState.selectedIndex;
				}

				((Layoutable) target).setSelectedIndex(rindex);
			}

			target.setFocused(true);
		} else {
			focusIndex = -1;
		}
	}

	/**
	 * Focus by id.
	 *
	 * @param id
	 *            the item id to focus, or -3 for the last bindable item, -2 for the first
	 *            bindable item and -1 for no item.
	 */
	public void focusById(int id) {
		Item found = null;

		switch (id) {
		case -3:
			for (int k = items.length - 1; k >= 0; k--) {
				Item item = items[k];

				if (item.isBound()) {
					found = item;

					break;
				}
			}

			setFocus(found);

			return;

		case -2:
			for (int k = 0; k < items.length; k++) {
				Item item = items[k];

				if (item.isBound()) {
					found = item;

					break;
				}
			}

			setFocus(found);

			return;

		// -1 reaches setFocus(null) below and clears focus.
		case -1:
			break;

		default:
			for (int k = 0; k < items.length; k++) {
				Item item = items[k];

				// Every nested container other than the match is unfocused, so only one branch
				// keeps focus. An unknown id falls back to the first bound item.
				if (item.getIndex() == id) {
					found = item;
				} else if (item instanceof ItemContainer) {
					((ItemContainer) item).setFocused(false);
				}
			}

			if (found == null) {
				for (int k = 0; k < items.length; k++) {
					Item item = items[k];

					if (item.isBound()) {
						found = item;

						break;
					}
				}
			}

			break;
		}

		setFocus(found);
	}
	
	/**
	 * Checks if is selected.
	 *
	 * @return true, if is selected
	 */
	public boolean isSelected() {
		if (selected) {
			return true;
		}

		// A selected child makes this container selected from then on; this method does not clear
		// it.
		for (int k = 0; k < items.length; k++) {
			if (items[k].isSelected()) {
				selected = true;

				break;
			}
		}

		return selected;
	}

	/**
	 * Sets the selected state.
	 *
	 * @param select
	 *            the select
	 */
	public void setSelected(boolean select) {
		super.setSelected(select);

		// Deselection reaches all children, selection only this container.
		if (!select && items != null) {
			for (int k = 0; k < items.length; k++) {
				items[k].setSelected(select);
			}
		}
	}

	/**
	 * Static event handler.
	 *
	 * @param code the code
	 * @param type the type
	 * @param rl the rl
	 * @param item the item
	 * @param slot the slot
	 * @return true, if handle and consume event
	 */
	public static boolean handleEvent(int code, int type, ResultListener rl, Item item, Slot slot) {
		if (item == null)
			return false;

		// Order: the item's own key handling, then Layoutable left/right selection, then expand,
		// collapse or toggle of a Selectable.
		boolean consumed = item.handleKey(code, type, rl);

		if (consumed)
			return true;

		//-- Handle expand/collapse or select
		if (item instanceof Layoutable) {
			Layoutable l = (Layoutable) item;

			switch (type) {
			case Canvas.LEFT:
				consumed = l.selectPrevious();
				break;

			case Canvas.RIGHT:
				consumed = l.selectNext();
				break;
			}

			if (consumed) {
				if (slot != null) {
					// The slot keeps the selection so it can be restored after refocus.
					slot.selectedIndex = l.getSelectedIndex();
				}

				return true;
			}
		}

		//-- Handle row click
		if (item instanceof Selectable) {
			Selectable s = (Selectable) item;

			if (s.isExpandable()) {
				switch (type) {
				//-- Trigger input
				case Canvas.LEFT:

					if (s.isExpanded()) {
						s.collapse(false);
						// Task -7 is delivered after each expand, collapse or toggle.
						rl.deliver(0, new Task(-7));
						consumed = true;
					}

					break;

				case Canvas.RIGHT:

					if (!s.isExpanded()) {
						s.expand(false);
						rl.deliver(0, new Task(-7));
						consumed = true;
					}

					break;

				//-- Enter input or menu
				case Canvas.FIRE:

					// FIRE toggles only rows without a link; linked rows leave FIRE unconsumed.
					if (item.getLink() == null) {
						s.toggle(false);
						rl.deliver(0, new Task(-7));
						consumed = true;
					}

					break;
				}
			}
		}

		return consumed;
	}

	/**
	 * Handle key.
	 *
	 * @param code
	 *            the code
	 * @param type
	 *            the type
	 * @param rl
	 *            the listener to receive results
	 *
	 * @return true, if handle and consume key
	 */
	public boolean handleKey(int code, int type, ResultListener rl) {
		boolean consumed = false;

		if (focusIndex >= 0 && focusIndex < items.length) {
			Item item = items[focusIndex];

			consumed = handleEvent(code, type, rl, item, focusState);

			//-- If the event was consumed mirror selection status
			if (consumed) {
				// The container mirrors the child's selection state after a consumed key.
				setSelected(item.isSelected());

				return consumed;
			}
		}

		switch (type) {
		case Canvas.UP:
			consumed = scrollUp(false);

			break;

		case Canvas.DOWN:
			consumed = scrollDown(false);

			break;
		}

		if (consumed
					) {
				setSelected(true);
		}

		return consumed;
	}

	/**
	 * Passes a soft key to the currently focused child node, given there is one.
	 *
	 *
	 * @param code
	 *            is the key to handle
	 * @param type
	 *            is the key event type
	 * @param rl
	 *            is the listener to receive results
	 *
	 * @return true, if consumed the input, false otherwise
	 */
	public boolean handleSoftKey(int code, int type, ResultListener rl) {
		boolean consumed = false;

		if (focusIndex >= 0 && focusIndex < items.length) {
			consumed = items[focusIndex].handleSoftKey(code, type, rl);

			if (consumed) {
				setSelected(items[focusIndex].isSelected());
			}
		}

		return consumed;
	}

	/**
	 * Handle touch.
	 *
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param action
	 *            the action
	 * @param rl
	 *            the rl
	 *
	 * @return true, if handle and consume touch
	 */
	public boolean handleTouch(int x, int y, int action, ResultListener rl) {
		boolean consumed = false;
		boolean updateSelection = false;

		//-- Reset drag state
		if (action != 1) {
			dragCount = 0;
			dragY = 0;
		}

		//-- Handle scrollbar press or track move
		if (overflow && focused) {
			if (dragCount == 0) {
				if ((x >= (this.x + width - scrollbarWidth)) && (x <= (this.x + width))) {
					consumed = true;

					//Handle thumb grab
					if (y >= thumbY && y <= (thumbY + thumbHeight)) {
						dragY = y;
						dragCount = 1;
					}

					//Line up or line down event
					if (y < (thumbY + (thumbHeight / 2)))
						updateSelection = scrollUp(false);
					else {
						updateSelection = scrollDown(false);
					}
				}
			} else {
				// During a drag, one forced step every fourth move event, its direction set
				// against the grab position. Example: dragCount becomes 1 on grab, so steps come
				// at counts 4, 8, 12.
				if ((action == 1) && (dragCount % 4) == 0) {
					if (y < dragY)
						updateSelection = scrollUp(true);
					else {
						updateSelection = scrollDown(true);
					}
				}

				consumed = true;

				dragCount++;
			}
		}

		if (consumed) {
			setSelected(updateSelection);

			return true;
		}

		//Check if the event is for one of our elements
		Item item = null;

		for (int k = 0; k < items.length; k++) {
			item = items[k];

			int rh;

			if (item instanceof Scrollable)
				rh = ((Scrollable) item).getHeightFor(false);
			else {
				rh = item.getHeight();
			}

			// Hit tests use positions from the last paint; the first item under the point ends the
			// search even if it is not bound.
			if (y >= item.getY() && y <= (item.getY() + rh) && x >= item.getX() && x <= (item.getX() + item.getWidth())) {
				if (item.isBound()) {
					if (k == focusIndex) {
						consumed = item.handleTouch(x, y, action, rl);

						// An unconsumed action 0 on a focused Selectable without link acts as a
						// FIRE key.
						if (!consumed && action == 0 && item instanceof Selectable && item.getLink() == null) {
							//Synthesize a fire key press for a clicked row
							consumed = handleKey(BaseCanvas.getInstance().getKeyCode(Canvas.FIRE), Canvas.FIRE, rl);
						}

						if (consumed) {
							updateSelection = item.isSelected();
						}
					} else {
						// A tap on another bound item only moves focus; the item gets the touch
						// only once focused.
						if (focusIndex >= 0 && focusIndex < items.length) {
							items[focusIndex].setFocused(false);
						}

						focusIndex = k;
						focusState.focusId = items[k].getIndex();
						items[k].setFocused(true);
						consumed = true;
						updateSelection = true;
					}
				}

				break;
			}
		}

		if (consumed) {
			setSelected(updateSelection);
		}

		return consumed;
	}

	//--- ResetList
	
	/**
	 * Reset list.
	 *
	 * @param restart is the flag indicating whether to fully restart the list recursively.
	 * @param resetSlot flag indicating whether also set empty slot state.
	 */
	public void reset(boolean restart, boolean resetSlot) {
		if (restart) {
			focusIndex = -1;
			topIndex = 0;
		}

		if (resetSlot && focusState != null) {
			focusState.focusId = 0;
			focusState.topId = 0;
			focusState.selectedIndex = 0;
		}

		scrollable = true;
		overflow = false;
		atEnd = false;
	}

	/**
	 * Drives the sliding item, repainting the screen until it stops.
	 */
	public void run() {
		Sliding sliding;
		// The field is read once per pass because paint can clear it meanwhile. The loop repaints
		// every 100 ms until the item stops.
		while ((sliding = slidingItem) != null && sliding.isSliding()) {
			if (!sliding.stepSlide()) {
				sliding.endSlide();
				slidingItem = null;
			}

			BaseCanvas.getInstance().repaintScreen();

			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
		}
	}
}
