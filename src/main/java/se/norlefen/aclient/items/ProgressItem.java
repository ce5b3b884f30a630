/*
 * Draws a label and a value on one text row, with a horizontal bar whose two halves fill outward
 * from a centre line by separate left and right percentages. The constructor reads colors, texts
 * and percentages by position from a Vector and sets a one-row height, and paint draws everything
 * from those fields.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BaseCanvas;

public class ProgressItem extends Item implements ItemFactory {
    /**
     * A value of -1 in the optional colors means unset, so the plain color is used or the border
     * is skipped.
     */
    private int backColor = -1, textColor = 0x000000;
    private String label = null, value = null;
    private int leftPercent = -1, rightPercent = -1;
    private int leftColor = -1, rightColor = -1;
    private int percent = -1;
    private int bottomLineColor = -1;
    private int focusedBorderColor = -1;
    private int selectedBackColor = -1;
    private int selectedTextColor = -1;

    private Font font;

    public ProgressItem() {
	this.font = BaseCanvas.getInstance().plainFont;
    }

    public ProgressItem(Vector data) {
	this.font = BaseCanvas.getInstance().plainFont;
	backColor = Integer.parseInt(data.elementAt(1).toString());
	textColor = Integer.parseInt(data.elementAt(2).toString());
	// Elements 1 to 9 are required; elements 10 to 13 are optional colors.
	label = data.elementAt(3).toString();
	value = data.elementAt(4).toString();
	leftPercent = Integer.parseInt(data.elementAt(5).toString());
	rightPercent = Integer.parseInt(data.elementAt(6).toString());
	leftColor = Integer.parseInt(data.elementAt(7).toString());
	rightColor = Integer.parseInt(data.elementAt(8).toString());
	percent = Integer.parseInt(data.elementAt(9).toString());

	if(data.size() > 10)
	    bottomLineColor = Integer.parseInt(data.elementAt(10).toString());
	if(data.size() > 11)
	    focusedBorderColor = Integer.parseInt(data.elementAt(11).toString());
	if(data.size() > 12)
	    selectedBackColor = Integer.parseInt(data.elementAt(12).toString());
	if(data.size() > 13)
	    selectedTextColor = Integer.parseInt(data.elementAt(13).toString());

	height = font.getHeight() + 2;
    }

    public int getType() {
	return 16;
    }

    public Item createItem(Vector data) {
	return new ProgressItem(data);
    }

    public void paint(Graphics g) {
	int fg = textColor, bg = backColor;

	if(focused) {
	    if(selectedTextColor != -1)
		fg = selectedTextColor;
	    if(selectedBackColor != -1)
		bg = selectedBackColor;
	}

	g.setFont(font);
	g.setColor(bg);
	g.fillRect(x, y, width, height);

	g.setColor(fg);
	g.drawString(label, x + 2, TextItem.baselineY(font, y), 
		     Graphics.TOP | Graphics.LEFT);
	g.drawString(value, x + width - 2, TextItem.baselineY(font, y), 
		     Graphics.TOP | Graphics.RIGHT);


	// percent sets the bar width out of the inner width, and the width is made odd so the centre
	// line has equal space on both sides; for example width 104 and percent 50 give 50, raised to
	// 51.
	int pWid = (width - 4) * percent / 100;
	if(pWid % 2 == 0)
	    pWid++;
	int cen = x + width / 2;
	// The centre x is made odd; with x 0 and width 104 it moves from 52 to 53.
	if(cen % 2 == 0)
	    cen++;
	// The bar is centred in the item: with width 104 and bar 51, lPos is x + 26.
	int lPos = x + (width - pWid) / 2;

	g.setColor(0xffffff);
	g.fillRect(lPos, y + 1, pWid, height - 4);

	g.setColor(0x000000);
	g.drawLine(cen, y + 1, cen, y + height - 4);
	g.drawRect(lPos, y + 1, pWid, height - 4);

	// The left fill grows left from the centre line, leaving one pixel so it does not cover the
	// line; leftPercent 100 with a 51 px bar gives 25 - 1 = 24.
	int w = leftPercent * (pWid / 2) / 100 - 1;
	g.setColor(leftColor);
	g.fillRect(cen - w, y + 2, w, height - 5);

	// The right fill starts one pixel right of the centre line and has no such deduction.
	w = rightPercent * (pWid / 2) / 100;
	g.setColor(rightColor);
	g.fillRect(cen + 1, y + 2, w, height - 5);

	if(bottomLineColor != -1) {
	    // With a bottom line, the focus border is one pixel shorter so the line in the last row
	    // stays visible.
	    if(focused && focusedBorderColor != -1) {
		g.setColor(focusedBorderColor);
		g.drawRect(x, y, width - 1, height - 2);
		g.drawRect(x + 1, y + 1, width - 3, height - 4);
	    }

	    g.setColor(bottomLineColor);
	    g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	} else if(focused && focusedBorderColor != -1) {
	    g.setColor(focusedBorderColor);
	    g.drawRect(x, y, width - 1, height - 1);
	    g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}
    }
}
