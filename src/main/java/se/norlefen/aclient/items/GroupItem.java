package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

/**
 * A group item that can be used to group different items
 */
public class GroupItem extends Item implements Selectable, ItemFactory {
	private Image leftImage = null;
	private TiledImage leftDrawable = null;
	private Image secondLeftImage = null;
	private TiledImage secondLeftDrawable = null;
	private String label = null; 
	private Image rightImage = null;
	private TiledImage rightDrawable = null;
	private int defaultColor = 0xFFFFFFFF;
	private int textColor = 0x00000000;
	private int iconPadding = 0;
	private int alignment = 0;
	private Font font;

	// State specific colors, 0xFFFFFFFF means disabled
	private int highlightColor = 0xFFFFFFFF;
	private int selectedColor = 0xFFFFFFFF;
	private int selectedTextColor = 0xFFFFFFFF;
	private int borderColor = 0xFFFFFFFF;

	// State specific icons
	private Image expandedLeftImage = null;
	private TiledImage expandedLeftDrawable = null;
	private Image collapsedLeftImage = null;
	private TiledImage collapsedLeftDrawable = null;

	// For internal use
	private GroupItem parent = null;
	private Vector children = new Vector();
	private boolean expanded = true;
	private boolean enabled = true;
	
	/**
	 * Constructs a new empty group item
	 */
	public GroupItem() {
		super();
		font = BaseCanvas.getInstance().plainFont;
	}

	/**
	 * Constructs a new item from the Vector
	 * 
	 * @param item the Vector with ui parameters
	 */
	public GroupItem(Vector item) {
		// The vector is read by position: slots 1 to 12 must be present, and slots 13 to 16 are
		// optional. Each icon slot may hold an Image or a TiledImage; anything else leaves both
		// fields null and nothing is drawn there.
		if (item.elementAt(1) instanceof Image)
			leftImage = (Image) item.elementAt(1);
		else if (item.elementAt(1) instanceof TiledImage)
			leftDrawable = (TiledImage) item.elementAt(1);

		if (item.elementAt(2) instanceof Image)
			secondLeftImage = (Image) item.elementAt(2);
		else if (item.elementAt(2) instanceof TiledImage)
			secondLeftDrawable = (TiledImage) item.elementAt(2);

		label = item.elementAt(3).toString(); 

		if (item.elementAt(4) instanceof Image)
			rightImage = (Image) item.elementAt(4);
		else if (item.elementAt(4) instanceof TiledImage)
			rightDrawable = (TiledImage) item.elementAt(4);

		// Numeric slots are parsed from their string form, so a non-numeric value throws
		// NumberFormatException.
		defaultColor = Integer.parseInt(item.elementAt(5).toString());
		textColor = Integer.parseInt(item.elementAt(6).toString());

		alignment = Integer.parseInt(item.elementAt(7).toString());

		if (item.elementAt(8) instanceof Image)
			expandedLeftImage = (Image) item.elementAt(8);
		else if (item.elementAt(8) instanceof TiledImage)
			expandedLeftDrawable = (TiledImage) item.elementAt(8);

		if (item.elementAt(9) instanceof Image)
			collapsedLeftImage = (Image) item.elementAt(9);
		else if (item.elementAt(9) instanceof TiledImage)
			collapsedLeftDrawable = (TiledImage) item.elementAt(9);
		
		font = BaseCanvas.getInstance().plainFont;
		// Height is the font height plus 2, raised to the tallest icon. Expanded and collapsed
		// icons both count, so toggling never changes the row height.
		height = font.getHeight() + 2;
		if (leftImage != null) height = Math.max(height, leftImage.getHeight());
		if (leftDrawable != null) height = Math.max(height, leftDrawable.getHeight());
		if (secondLeftImage != null) height = Math.max(height, secondLeftImage.getHeight());
		if (secondLeftDrawable != null) height = Math.max(height, secondLeftDrawable.getHeight());
		if (rightImage != null) height = Math.max(height, rightImage.getHeight());
		if (rightDrawable != null) height = Math.max(height, rightDrawable.getHeight());
		if (expandedLeftImage != null) height = Math.max(height, expandedLeftImage.getHeight());
		if (expandedLeftDrawable != null) height = Math.max(height, expandedLeftDrawable.getHeight());
		if (collapsedLeftImage != null) height = Math.max(height, collapsedLeftImage.getHeight());
		if (collapsedLeftDrawable != null) height = Math.max(height, collapsedLeftDrawable.getHeight());

		// Flag bits: 1 starts expanded, 2 links expansion with selectable children and the parent,
		// 4 keeps child visibility independent of expansion, 8 marks the item expandable even
		// without children.
		flags = Integer.parseInt(item.elementAt(10).toString());
		index = Integer.parseInt(item.elementAt(11).toString());
		iconPadding = Integer.parseInt(item.elementAt(12).toString());
		// Colors that are left out keep 0xFFFFFFFF, which the paint code treats as disabled.
		if (item.size() > 13) borderColor = Integer.parseInt(item.elementAt(13).toString());
		if (item.size() > 14) highlightColor = Integer.parseInt(item.elementAt(14).toString());
		if (item.size() > 15) selectedColor = Integer.parseInt(item.elementAt(15).toString());
		if (item.size() > 16) selectedTextColor = Integer.parseInt(item.elementAt(16).toString());

		// No children exist yet at this point, so this only sets the initial expanded state.
		if ((flags & 1) != 0)
			expand(false);
		else
			collapse(false);
	}

	/**
	 * Returns the type of this item
	 * 
	 * @return 6 for a group item
	 */
	public int getType() {
		return 6;
	}
	
	/**
	 * Creates a new instance of this item from the Vector
	 * 
	 * @param item the item attributes
	 * @return the created item
	 */
	public Item createItem(Vector item) {
		return new GroupItem(item);
	}

	/**
	 * Sets the parent of this item
	 * 
	 * @param parent the parent of this item
	 */
	public void setParent(GroupItem parent) {
		this.parent = parent;
	}

	/**
	 * Adds child to the list
	 * 
	 * @param child the child to add
	 */
	public void addChild(Item child) {
		if (child instanceof GroupItem) ((GroupItem) child).setParent(this);
		children.addElement(child);
		// A child added to a collapsed group is hidden, unless flag 4 is set.
		child.setVisible(expanded || (flags & 4) != 0);
	}

	/**
	 * Sets the visible attribute of this item
	 * 
	 * @param visible if approved show the item
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Children follow the group's visibility only when expanded or with flag 2, so showing a
		// collapsed group keeps its children hidden.
		if (expanded || (flags & 2) != 0)
			for (int i = 0; i < children.size(); i++) {
				((Item) children.elementAt(i)).setVisible(visible);
			}
	}

	/**
	 * Expands this item and shows its children
	 * 
	 * @param deep if true, selectable children are expanded too
	 */
	public void expand(boolean deep) {
		expanded = true;
		for (int i = 0; i < children.size(); i++) {
			Item child = (Item) children.elementAt(i);
			// Flag 2 propagates expand and collapse to selectable children even when deep is
			// false.
			if ((deep || (flags & 2) != 0) && child instanceof Selectable) ((Selectable) child).expand(deep);
			if ((flags & 4) == 0) child.setVisible(true);
		}
	}

	/**
	 * Collapses this item and hides its children
	 * 
	 * @param deep if true, selectable children are collapsed too
	 */
	public void collapse(boolean deep) {
		expanded = false;
		// With the parent's flag 2, the parent is only marked collapsed; its other children keep
		// their visibility.
		if (parent != null && (parent.flags & 2) != 0) parent.expanded = false;
		for (int i = 0; i < children.size(); i++) {
			Item child = (Item) children.elementAt(i);
			if ((deep || (flags & 2) != 0) && child instanceof Selectable) ((Selectable) child).collapse(deep);
			if ((flags & 4) == 0) child.setVisible(false);
		}
	}
	
	/**
	 * Toggles this item between expanded and collapsed
	 * 
	 * @param deep passed on to the expand or collapse call
	 */
	public void toggle(boolean deep) {
		if (expanded)
			collapse(deep);
		else
			expand(deep);
	}

	/**
	 * Checks if this item is active
	 * 
	 * @return true if this item is expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Checks if this item has or may have children
	 * 
	 * @return true if there are children or the flags say so
	 */
	public boolean isExpandable() {
		return (children.size() > 0 || (flags & 8) != 0);
	}

	/**
	 * Returns the flags of this item
	 * 
	 * @return flags of this item
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Draws the item. Inheriting items may override on this one for custom drawing
	 * 
	 * @param g the Graphics item to draw with
	 */
	public void paint(javax.microedition.lcdui.Graphics g) {
		int ra = Graphics.TOP;
		int c = (focused && selectedTextColor != 0xFFFFFFFF) ? selectedTextColor : textColor;

		g.setFont(font);
		
		// The background image is tiled across the width, and the last tile is clipped. Example:
		// width 100 with a 30 px tile draws full tiles at 0, 30 and 60, then 10 px at 90.
		if (leftImage != null) {
			int w = leftImage.getWidth();
			int yp = y + (height - leftImage.getHeight()) / 2;
			for (int xp = x; xp < x + width; xp += w) {
				if ( xp + w <= x + width) {
					g.drawImage(leftImage, xp, yp, Graphics.LEFT | Graphics.TOP);
				}
				else {
					TiledImage.drawImageClipped(g, leftImage, 0, 0, (x + width - xp), leftImage.getHeight(), xp, yp);
				}
			}
		}
		else if (leftDrawable != null) {			
			int w = leftDrawable.getWidth();
			int yp = y + (height - leftDrawable.getHeight()) / 2;
			for (int xp = x; xp < x + width; xp += w) {
				if ( xp + w <= x + width)
					leftDrawable.drawAt(g, xp, yp);
				else
					leftDrawable.drawRegion(g, xp, yp, (x + width - xp), leftDrawable.getHeight());
			}
		}
		else {
			// Because 0xFFFFFFFF is the disabled marker, that exact value can never be used as a
			// fill color.
			int color = (focused && selectedColor != 0xFFFFFFFF) ? selectedColor : defaultColor;
			if (color != 0xFFFFFFFF) {
				g.setColor(color);
				g.fillRect(x, y, width, height);
			}
		}
		// Each left icon advances xp by its width plus a 2 px gap.
		int xp = x + 2;
		// The state icon is drawn only for expandable items; otherwise the second icon moves into
		// its place.
		if (isExpandable()) {
			if (expanded) {
				if (expandedLeftImage != null) {
					int yp = y + (height - expandedLeftImage.getHeight()) / 2;
					g.drawImage(expandedLeftImage, xp, yp, Graphics.LEFT | Graphics.TOP);
					xp += expandedLeftImage.getWidth() + 2;
				}
				else if (expandedLeftDrawable != null) {
					int yp = y + (height - expandedLeftDrawable.getHeight()) / 2;
					expandedLeftDrawable.drawAt(g, xp, yp);
					xp += expandedLeftDrawable.getWidth() + 2;
				}		
			}
			else {
				if (collapsedLeftImage != null) {
					int yp = y + (height - collapsedLeftImage.getHeight()) / 2;
					g.drawImage(collapsedLeftImage, xp, yp, Graphics.LEFT | Graphics.TOP);
					xp += collapsedLeftImage.getWidth() + 2;
				}
				else if (collapsedLeftDrawable != null) {
					int yp = y + (height - collapsedLeftDrawable.getHeight()) / 2;
					collapsedLeftDrawable.drawAt(g, xp, yp);
					xp += collapsedLeftDrawable.getWidth() + 2;
				}
			}
		}
		if (secondLeftImage != null) {
			int yp = y + (height - secondLeftImage.getHeight()) / 2;
			g.drawImage(secondLeftImage, xp, yp, Graphics.LEFT | Graphics.TOP);
			xp += secondLeftImage.getWidth() + 2;
		}
		else if (secondLeftDrawable != null){
			int yp = y + (height - secondLeftDrawable.getHeight()) / 2;
			secondLeftDrawable.drawAt(g, xp, yp);
			xp += secondLeftDrawable.getWidth() + 2;
		}

		g.setColor(c);
		// Alignment 1 centers the label and 2 right-aligns it. Both ignore the icon offset, so the
		// label can overlap the left icons.
		switch (alignment) {
		case 1: {
			ra |= Graphics.HCENTER;
			xp = x + width / 2;
			break;
		}
		case 2: {
			ra |= Graphics.RIGHT;
			xp = x + width;
			break;
		}
		default: {
			ra |= Graphics.LEFT;
			xp += 2;
			break;
		}}
		int baselineY = TextItem.baselineY(font, y + (getHeight() - font.getHeight()) / 2);
		g.drawString(label, xp, baselineY, ra);

		if (rightImage != null) {
			xp = x + width - 2;
			int yp = y + (height - rightImage.getHeight()) / 2;
			g.drawImage(rightImage, xp, yp, Graphics.RIGHT | Graphics.TOP);
		}
		else if (rightDrawable != null) {
			int yp = y + (height - rightDrawable.getHeight()) / 2;
			rightDrawable.drawAt(g, xp, yp);
			xp += rightDrawable.getWidth() + 2;
		}
		
		// With a border set, the highlight frame stops one row higher so the bottom border line
		// stays visible.
		if (borderColor != 0xFFFFFFFF) {
			if (focused && highlightColor != 0xFFFFFFFF) {
				g.setColor(highlightColor);
				g.drawRect(x, y, width - 1, height - 2);
				g.drawRect(x + 1, y + 1, width - 3, height - 4);				
			}
			g.setColor(borderColor);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		else if (focused && highlightColor != 0xFFFFFFFF) {
			g.setColor(highlightColor);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		}
	}
	
	/**
	 * Checks if this item is bound
	 * 
	 * @return always true
	 */
	public boolean isBound() {
		return true;
	}
	
}
