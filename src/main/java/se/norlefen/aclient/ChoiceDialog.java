package se.norlefen.aclient;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.LabelItem;

/**
 * A popup with an optional title, a scrollable items list and commands.
 */
public class ChoiceDialog
	extends ItemContainer
{
	private ItemContainer innerCanvas = null;
	/**
	 * Volatile because setChosen runs on another thread while showItems polls this field.
	 */
	private volatile Command chosen = null;

	public ChoiceDialog()
	{
		// Only the items go in this inner scrollable container; the title stays outside it and
		// does not scroll.
		innerCanvas = new ItemContainer(true);
		collapsed = true;
	}

	public ChoiceDialog(int bgColor, int scrollbarWidth, int thumbMinHeight, int trackColor, int thumbColor, int layoutFlags, int borderColor, int padding)
	{
		super(bgColor, scrollbarWidth, thumbMinHeight, trackColor, thumbColor, layoutFlags, borderColor, padding);
		innerCanvas = new ItemContainer(true);
		collapsed = true;
	}
	
	/**
	 * A convencience method; see {@link #showItem} for further details.
	 * 
	 * @param title  a text label displayed as the title at the top
	 * @param text  a multi-line text displayed in full
	 * @param cancel  the command to map to the left soft key
	 * @param ok  the command to map to the right soft key
	 * @return the selected command (either cancel or ok)
	 */
	public Command showMessage(String title, String text, Command cancel, Command ok)
	{
		return showText(new LabelItem(title, 0, 0xFFFFFF, 1, -1, null, null, -1, -1, -1, -1, -1), text, cancel, ok);
	}
	
	/**
	 * A convenience method; see {@link #showItem} for further details.
	 * 
	 * @param title  the item to display above the text
	 * @param text  a multi-line text that is displayed in full
	 * @param cancel  the command to map to the left soft key
	 * @param ok  the command to map to the right soft key
	 * @return the selected command (either cancel or ok)
	 */
	public Command showText(Item title, String text, Command cancel, Command ok)
	{
		return showItem(title, new se.norlefen.aclient.items.TextItem(text, 0xFFFFFF, 0x000000, true, scrollbarWidth, thumbMinHeight, trackColor, thumbColor), cancel, ok);
	}
	
	/**
	 * A convenience method; see {@link #showItems} for further details.
	 * 
	 * @param titleItem  the item to display above the text
	 * @param msgItem  the text item to display
	 * @param cancel  the command to map to the left soft key
	 * @param ok  the command to map to the right soft key
	 * @return the selected command (either cancel or ok)
	 */
	public Command showItem(Item titleItem, se.norlefen.aclient.items.TextItem msgItem, Command cancel, Command ok)
	{
		Vector items = new Vector();
		items.addElement(msgItem);
		
		return showItems(titleItem, items, cancel, ok);
	}

	/**
	 * Shows the dialog and its specified items.
	 * 
	 * @param titleItem  the item to display above the text
	 * @param items  a Vector of items that is displayed, in case it does not fit on the screen it can be scrolled
	 * @param cancel  the command to map to the left soft key
	 * @param ok  the command to map to the right soft key
	 * @return the selected command (either cancel or ok)
	 */
	public Command showItems(Item titleItem, Vector items, Command cancel, Command ok)
	{
		Vector children = new Vector();
		if (titleItem != null)
			children.addElement(titleItem);
					
		// Cleared first so items from an earlier call do not remain.
		innerCanvas.reset(true, true);
		innerCanvas.layoutItems(BaseCanvas.toItemArray(items), -2);
		children.addElement(innerCanvas);
		
		layoutItems(BaseCanvas.toItemArray(children), -2);

		BaseCanvas.getInstance().dismissMenu();
		// Remembered so the previous screen is restored once a command is chosen.
		ItemContainer lastScreen = BaseCanvas.getInstance().getCurrentScreen();
		BaseCanvas.getInstance().setBusy(false);
		// Reset before showing, otherwise an earlier call's choice would end the wait at once.
		chosen = null;
		BaseCanvas.getInstance().showScreenWith(this, cancel, ok);

		//wait until a command has been selected
		while (chosen == null) {
			try {
				Thread.sleep(100);
			}
			catch (Exception ex) {
			}
		}
		BaseCanvas.getInstance().showScreen(lastScreen);
		return chosen;
	}
	
	/**
	 * Sets a command which will be used to unblock the calling thread,
	 * so that the chosen command will be returned from the show method.
	 * 
	 * @param chosen  a Command object
	 */
	public void setChosen(Command chosen)
	{
		this.chosen = chosen;
	}
	
	//draws this item
	public void paint(Graphics g)
	{
		// clipRect only narrows the clip, so the caller's clip is saved here and restored after
		// painting.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, width, height);
		super.paint(g);
		
		//restore the original clip rectangle
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void setColors(int bgColor, int trackColor, int thumbColor)
	{
		super.setColors(bgColor, trackColor, thumbColor);
		// The inner container is a separate item and needs the same colors.
		innerCanvas.setColors(bgColor, trackColor, thumbColor);
	}
}
