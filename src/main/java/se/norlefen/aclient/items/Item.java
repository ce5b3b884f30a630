/*
 * Base class for items on a screen, holding position, size, focus, selection, visibility, an
 * optional link Task, attached data and a bit field of flags read by subclasses. Layout code sets
 * index, position and size, paint draws the item, and the key and touch handlers report a press by
 * giving the link to a ResultListener.
 */
package se.norlefen.aclient.items;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ResultListener;
import se.norlefen.aclient.Task;

public abstract class Item {
    /**
     * flags is a bit field that subclasses test for their own options; here only 0x10000 is read,
     * in setSize.
     */
    protected int index = 0;
    protected int x = 0, y = 0;
    protected int width = 0, height = 0;

    protected boolean focused = false;
    protected boolean selected = false;
    protected boolean visible = true;
    protected Task link = null;
    protected Object data = null;
    protected int flags = 0;

    public abstract void paint(Graphics g);

    public void setIndex(int index) {
	this.index = index;
    }

    public int getIndex() {
	return index;
    }

    public void setPosition(int x, int y) {
	this.x = x;
	this.y = y;
    }

    public void setSize(int width, int height) {
	// Height is stored before the flag check, so it changes even when the width is kept.
	this.height = height;

	// flag 0x10000 keeps a width that has already been set
	if((flags & 0x10000) != 0 && this.width > 0)
	    return;

	this.width = width;
    }

    public int getX() {
	return x;
    }

    public int getY() {
	return y;
    }

    public int getWidth() {
	return width;
    }

    public int getHeight() {
	return height;
    }

    public boolean isBound() {
	// An item counts as bound when it has a link or data; subclasses may use other rules.
	return link != null || data != null;
    }

    public void setFocused(boolean f) {
	focused = f;
    }

    public void setVisible(boolean b) {
	visible = b;
    }

    public boolean isVisible() {
	return visible;
    }

    public boolean isSelected() {
	return selected;
    }

    public void setSelected(boolean s) {
	selected = s;
    }

    public void setLink(Task task) {
	link = task;
    }

    public Task getLink() {
	return link;
    }

    public void setData(Object data) {
	this.data = data;
    }

    public Object getData() {
	return data;
    }

    public int getFlags() {
	return flags;
    }
    
    /**
     * The base handler reacts only to FIRE, and only when a link is set; all other keys are
     * reported as not handled.
     */
    public boolean handleKey(int keyCode, int gameAction, ResultListener listener) {
	boolean handled = false;
	Task task = getLink();

	switch(gameAction) {
	case Canvas.FIRE:
	    if(task != null) {
		listener.deliver(0, task);
		handled = true;
	    }
	    break;
	}

	return handled;
    }

    public boolean handleSoftKey(int softKey, int keyCode, ResultListener listener) {
	return false;
    }

    /**
     * A touch in state 0 anywhere is treated as FIRE; the coordinates are not checked here.
     */
    public boolean handleTouch(int x, int y, int state, ResultListener listener) {
	if(state == 0)
	    return handleKey(
		BaseCanvas.getInstance().getKeyCode(Canvas.FIRE), 
		Canvas.FIRE, listener);
	return false;
    }

    public String describe(int pos) {
	return toString();
    }
}
